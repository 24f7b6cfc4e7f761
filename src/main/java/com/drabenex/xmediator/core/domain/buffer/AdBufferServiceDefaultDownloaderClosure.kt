/*
 * Runs one downloader loop. It takes each job from the shared worker channel, marks the job as
 * working and loads its placement through the service. It then sends the resulting buffer as a
 * ReceiveResults event.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.JobWorking
import com.drabenex.xmediator.core.domain.buffer.utils.logInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

internal class AdBufferServiceDefaultDownloaderClosure(
    private val worker: ReceiveChannel<JobWorking>,
    private val bufferEvents: SendChannel<BufferEvent>,
    private val service: AdBufferServiceDefault
) : suspend (CoroutineScope) -> Unit {

    // Takes jobs from the worker channel until it closes and reports each loaded buffer as an event
    override suspend fun invoke(scope: CoroutineScope) {
        // Each job in a channel goes to exactly one receiver, so several downloaders can share
        // this channel.
        for (jobWorking in worker) {
            jobWorking.working = true
            logInfo { "Loading ${jobWorking.placement} - Downloader" }

            val placement = jobWorking.placement

            // The notifier is null when the ad-opportunity toggle is off.
            val notifier = service.adBufferLoadResultNotifierFactory.create(jobWorking.placement)
            val buffer = service.loadAd(placement, loadResultNotifier = notifier)
            // send can suspend when bufferEvents is full, which delays taking the next job.
            bufferEvents.send(BufferEvent.ReceiveResults(buffer))
        }
    }
}
