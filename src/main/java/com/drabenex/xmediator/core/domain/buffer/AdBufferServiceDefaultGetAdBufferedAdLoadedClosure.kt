/*
 * Builds, on demand, the log message for a placement that has no buffered ad.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.Placement

internal class AdBufferServiceDefaultGetAdBufferedAdLoadedClosure(private val placement: Placement) :
    () -> String {
    override fun invoke(): String {
        return "Loading $placement - No ad buffered for this placement"
    }
}
