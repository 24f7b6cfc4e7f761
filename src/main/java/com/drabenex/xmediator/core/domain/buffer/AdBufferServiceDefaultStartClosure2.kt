/*
 * Starts the buffer. It calls downloader once per unit of parallelism, all on one job channel,
 * gives the task manager the lazy loads and that channel, and then announces each created job as
 * an event.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.BufferConfiguration
import com.drabenex.xmediator.core.domain.buffer.entities.JobWorking
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

internal class AdBufferServiceDefaultStartClosure2(
    private val bufferConfiguration: BufferConfiguration,
    private val service: AdBufferServiceDefault
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Shared job channel consumed by one downloader per unit of parallelism
        val worker = Channel<JobWorking>(Channel.BUFFERED)
        val parallelism = bufferConfiguration.concurrency.parallelism
        // With a parallelism of 3, downloader is called three times; with 0 it is never called.
        repeat(parallelism) {
            with(service) { scope.downloader(worker, bufferEvents) }
        }
        service.taskManager.setLazyJobs(with(service) { bufferConfiguration.getLazyLoads() })
        // run receives the same worker channel that the downloaders read from, along with the
        // retry settings.
        service.taskManager.run(worker, bufferConfiguration.retry)

        // Jobs are announced only after the lazy jobs are set and run has been called. Each send
        // can suspend while bufferEvents is full.
        for (placement in with(service) { bufferConfiguration.createJobs() }) {
            service.bufferEvents.send(BufferEvent.ReceiveJob(placement))
        }
    }
}
