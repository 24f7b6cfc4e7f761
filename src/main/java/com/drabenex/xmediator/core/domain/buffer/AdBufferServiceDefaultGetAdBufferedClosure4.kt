/*
 * Builds, on demand, the log message for sending a get-ad-buffer event, naming the placement ID
 * and the event's job.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.Placement

internal class AdBufferServiceDefaultGetAdBufferedClosure4(
    private val placement: Placement,
    private val adBuffer: BufferEvent.GetAdBuffer
) : () -> String {
    override fun invoke(): String {
        return "Send event of get ad buffer for ${placement.placementId} with job ${adBuffer.job}"
    }
}
