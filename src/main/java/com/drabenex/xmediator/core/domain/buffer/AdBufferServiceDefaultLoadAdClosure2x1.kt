/*
 * Builds, on demand, a log message showing whether the buffer filled, followed by the placement's
 * string form.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer
import com.drabenex.xmediator.core.domain.buffer.entities.Placement

internal class AdBufferServiceDefaultLoadAdClosure2x1(private val buffer: AdBuffer, private val placement: Placement) :
    () -> String {
    override fun invoke(): String {
        return "Fill = ${buffer.isFill} $placement"
    }
}
