/*
 * Builds, on demand, the log message for a placement request made before the buffer started.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.Placement

internal class AdBufferServiceDefaultGetAdBufferedClosure2(private val placement: Placement) :
    () -> String {
    override fun invoke(): String {
        return "Loading $placement - Buffer not started"
    }
}
