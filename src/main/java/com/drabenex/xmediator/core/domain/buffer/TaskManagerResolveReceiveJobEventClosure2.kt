/*
 * Builds the debug text for a job that is about to be sent to load, reading the pending count when
 * invoked.
 */
package com.drabenex.xmediator.core.domain.buffer

internal class TaskManagerResolveReceiveJobEventClosure2(
    private val event: BufferEvent.ReceiveJob,
    private val taskManager: TaskManager,
) : () -> String {
    override fun invoke(): String = "To send to load ${event.placement}, job working size: ${taskManager.requested[event.placement]?.size}"
}
