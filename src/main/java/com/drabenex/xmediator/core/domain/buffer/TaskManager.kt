/*
 * A single coroutine reads the bufferEvents channel and sends each event to one of three handlers,
 * which mutate the buffer maps only from inside that loop. A ReceiveJob event records a pending
 * JobWorking for its placement and passes it to the worker channel. A ReceiveResults event pops
 * the oldest pending job for its placement. It then stores a filled ad, schedules a backoff retry
 * for an unfilled one, or hands the result straight to a GetAdBuffer request that is waiting. A
 * GetAdBuffer event serves a stored ad and queues a reload, waits on a load already in progress,
 * or cancels and starts any lazy loads. Nothing is processed until run is called.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer
import com.drabenex.xmediator.core.domain.buffer.entities.JobWorking
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.buffer.entities.Retry
import com.drabenex.xmediator.core.domain.buffer.utils.logDebug
import com.drabenex.xmediator.core.domain.buffer.utils.logInfo
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import kotlin.math.min
import kotlin.math.pow

private const val INITIAL_RETRY_EXPONENT = 0

internal class TaskManager(
    private val retryService: RetryService,
    private val bufferEvents: Channel<BufferEvent>,
    dispatchers: CoroutineDispatchers,
) {
    /**
     * SupervisorJob keeps a failure in one child coroutine from cancelling the scope.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatchers.IO)

    /**
     * Filled ads for each placement in arrival order; requests take them from the front.
     */
    internal val adsBuffers = mutableMapOf<Placement, MutableList<AdBuffer>>()
    /**
     * Count of consecutive unfilled results for each placement, used as the backoff exponent. A
     * filled result resets it to 0.
     */
    private val retriesByPlacement = mutableMapOf<Placement, Int>()
    /**
     * Pending load jobs for each placement in the order they were sent. A result is matched to the
     * oldest entry, not to the job that produced it.
     */
    internal val requested = mutableMapOf<Placement, MutableList<JobWorking>>()
    /**
     * Placements whose loading waits for the first request that finds no ad. Each duplicate entry
     * later yields its own load job.
     */
    private var lazyLoadsPlacements = mutableListOf<Placement>()

    /**
     * Appends to the list, so passing the same placement twice queues two lazy loads.
     */
    internal fun setLazyJobs(lazyLoadsPlacements: List<Placement>) {
        this.lazyLoadsPlacements.addAll(lazyLoadsPlacements)
    }

    internal fun run(worker: SendChannel<JobWorking>, retry: Retry) {
        coroutineScope.launch {
            // The loop ends only when the channel is closed.
            for (event in bufferEvents) {
                when (event) {
                    is BufferEvent.GetAdBuffer -> resolveGetAdBufferEvent(event, bufferEvents)
                    is BufferEvent.ReceiveJob -> resolveReceiveJobEvent(event, worker)
                    is BufferEvent.ReceiveResults -> resolveReceiveResultsEvent(event, bufferEvents, retry)
                }
            }
        }
    }

    private suspend fun resolveReceiveResultsEvent(
        event: BufferEvent.ReceiveResults,
        bufferEvents: Channel<BufferEvent>,
        retry: Retry,
    ) {
        val adResult = event.adBuffer
        val jobWorkingList = requested[adResult.placement]
        // If there is no pending job for the placement, the result is neither stored nor retried;
        // only the notifier below runs.
        val jobWorking = jobWorkingList?.removeFirstOrNull()
        if (jobWorking != null) {
            if (jobWorking.getAdBuffer == null) {
                when {
                    adResult.isFill -> {
                        adsBuffers.add(adResult)
                        // A fill ends the failure streak, so the next unfilled result retries
                        // after the initial delay again.
                        retriesByPlacement[adResult.placement] = 0
                        logDebug(TaskManagerResolveReceiveResultsEventClosure2x1(adResult, this))
                    }
                    else -> {
                        sendRetry(retriesByPlacement, adResult, bufferEvents, retry)
                    }
                }
            } else {
                // A request is waiting on this job. The result goes to that request even when
                // unfilled, and it is not buffered.
                logDebug(TaskManagerResolveReceiveResultsEventClosure2x2(adResult))
                jobWorking.getAdBuffer?.adOpportunityTracker?.let { adOpportunityTracker ->
                    adResult.loadResultNotifier?.addAdOpportunityTracker(adOpportunityTracker)
                }
                jobWorking.getAdBuffer?.adBufferResult = adResult
                // The job is cancelled here, while a request served from the buffer has its job
                // completed instead.
                jobWorking.getAdBuffer?.job?.cancel()
            }
        }
        // This runs for every result, including unmatched ones.
        adResult.loadResultNotifier?.notifyIfNeeded()
    }

    private suspend fun resolveReceiveJobEvent(event: BufferEvent.ReceiveJob, worker: SendChannel<JobWorking>) {
        val placement = event.placement
        val jobWorkingList = requested[placement]
        val jobWorking = JobWorking(placement)

        if (jobWorkingList == null) {
            // The pending entry must exist before the worker runs, so that the result handler can
            // match it.
            requested[placement] = mutableListOf(jobWorking)
        } else {
            jobWorkingList.add(jobWorking)
        }

        logDebug(TaskManagerResolveReceiveJobEventClosure2(event, this))
        // send suspends while the worker channel is full, which stalls this event loop.
        worker.send(jobWorking)
    }

    private suspend fun resolveGetAdBufferEvent(event: BufferEvent.GetAdBuffer, bufferEvents: Channel<BufferEvent>) {
        logDebug { "Received event of get ad buffer for ${event.placement} with job ${event.job} " }

        val adBuffer = adsBuffers[event.placement]?.removeFirstOrNull()
        if (adBuffer != null) {
            logInfo { "Ad available ${event.placement} - Buffered Ads available ${adsBuffers[event.placement]?.size}" }
            event.adBufferResult = adBuffer
            event.job.complete()
            // Serving an ad queues one reload for its placement, so the buffered count is
            // refilled.
            bufferEvents.send(BufferEvent.ReceiveJob(adBuffer.placement))
            return
        }

        // Only a job that is marked working and not yet claimed can take this request. The result
        // handler then delivers its ad directly.
        val alreadyWorkingJob = requested[event.placement]?.firstOrNull { it.working && it.getAdBuffer == null }
        if (alreadyWorkingJob != null) {
            logInfo { "Ad available but loading ${event.placement}" }
            alreadyWorkingJob.getAdBuffer = event
        } else {
            logInfo { "Ad unavailable ${event.placement}" }
            // Lazy loads start on the first miss for the placement, and only once.
            sendLazyJobsIfExist(bufferEvents, event.placement)
            event.job.cancel()
        }
    }

    private suspend fun sendLazyJobsIfExist(
        bufferEvents: Channel<BufferEvent>,
        placement: Placement,
    ) {
        // For example, a list of [A, A, B] with placement A sends two jobs and leaves [B] after
        // the removal below.
        val lazyLoadsToSend = lazyLoadsPlacements
            .filter { it == placement }

        lazyLoadsToSend
            .forEach {
                bufferEvents.send(
                    BufferEvent.ReceiveJob(it),
                )
            }

        lazyLoadsPlacements.removeAll(TaskManagerSendLazyJobsIfExistClosure4(placement))
    }

    internal suspend fun sendRetry(
        retriesByPlacement: MutableMap<Placement, Int>,
        adBuffer: AdBuffer,
        bufferEvents: Channel<BufferEvent>,
        retry: Retry,
    ) {
        // The stored count is read as the exponent before it is incremented. With the defaults,
        // the first three failures wait 10000, 20000 and 40000 ms.
        val retryNumber = retriesByPlacement[adBuffer.placement] ?: 0
        retriesByPlacement[adBuffer.placement] = retryNumber + 1

        val retryIn = calculateDelay(retry, retryNumber)
        logDebug(TaskManagerSendRetryClosure2(adBuffer, retriesByPlacement, retryIn))

        // After retryIn, the callback sends a fresh ReceiveJob for the same placement.
        retryService.doOnRetry(retryIn, TaskManagerSendRetryClosure3(bufferEvents, adBuffer))
    }

    /**
     * Creates the list on the first ad for a placement and appends after that.
     */
    private fun MutableMap<Placement, MutableList<AdBuffer>>.add(adBuffer: AdBuffer) {
        if (this.containsKey(adBuffer.placement)) {
            this[adBuffer.placement]?.add(adBuffer)
        } else {
            this[adBuffer.placement] = mutableListOf(adBuffer)
        }
    }

    // Exponential backoff, the exponent capped at retry.limit
    private fun calculateDelay(retry: Retry, retryNumber: Int): Long {
        val base = retry.base
        val delay = retry.initialDelayMillis
        // The power is truncated to Long before it is multiplied. With base 2 and retryNumber 9
        // capped at limit 6, the result is 10000 * 64 = 640000 ms.
        return delay * base.toDouble().pow(min(retry.limit, retryNumber)).toLong()
    }
}
