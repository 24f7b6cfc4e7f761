/*
 * Builds the debug text for a filled ad that was stored. The buffer size shown is read when
 * invoked, after the add.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer

internal class TaskManagerResolveReceiveResultsEventClosure2x1(
    private val adBuffer: AdBuffer,
    private val taskManager: TaskManager,
) : () -> String {
    override fun invoke(): String = "Ad loaded for ${adBuffer.placement} and saved, buffer size: ${taskManager.adsBuffers[adBuffer.placement]?.size} "
}
