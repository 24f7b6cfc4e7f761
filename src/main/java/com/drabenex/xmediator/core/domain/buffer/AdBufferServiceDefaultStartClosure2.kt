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
        repeat(parallelism) {
            service.downloader(scope, worker, service.bufferEvents)
        }
        service.taskManager.setLazyJobs(service.getLazyLoads(bufferConfiguration))
        service.taskManager.run(worker, bufferConfiguration.retry)

        for (placement in service.createJobs(bufferConfiguration)) {
            service.bufferEvents.send(BufferEvent.ReceiveJob(placement))
        }
    }
}
