/*
 * Builds the debug text for an unfilled result that is sent to retry. The retry number is read
 * from the map when invoked, so it shows the already incremented count.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer
import com.drabenex.xmediator.core.domain.buffer.entities.Placement

internal class TaskManagerSendRetryClosure2(
    private val adBuffer: AdBuffer,
    private val retries: Map<Placement, Int>,
    private val delay: Long,
) : () -> String {
    override fun invoke(): String = "Ad loaded not fill for ${adBuffer.placement}, to send to retry. " +
        " Retry number: ${retries[adBuffer.placement]}, delay: $delay "
}
