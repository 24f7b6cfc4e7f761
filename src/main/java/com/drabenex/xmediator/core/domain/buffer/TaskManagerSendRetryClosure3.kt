package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer

import kotlinx.coroutines.channels.Channel

/**
 * Invoked by retryService after the backoff delay. The new job then goes through the event loop
 * like any other.
 */
internal class TaskManagerSendRetryClosure3(
    private val bufferEvents: Channel<BufferEvent>,
    private val adBuffer: AdBuffer,
) : suspend () -> Unit {
    // Re-queues a load job for the placement of the unfilled buffer
    override suspend fun invoke() {
        bufferEvents.send(BufferEvent.ReceiveJob(adBuffer.placement))
    }
}
