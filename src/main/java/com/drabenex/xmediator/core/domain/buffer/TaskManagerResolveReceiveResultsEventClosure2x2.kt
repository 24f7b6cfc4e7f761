/*
 * Builds the debug text for a result handed straight to a waiting request, with its fill flag.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer

internal class TaskManagerResolveReceiveResultsEventClosure2x2(
    private val adBuffer: AdBuffer,
) : () -> String {
    override fun invoke(): String = "Ad loaded for ${adBuffer.placement} and returned, fill = ${adBuffer.isFill}"
}
