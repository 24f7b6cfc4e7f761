/*
 * Keeps ads loaded ahead of time per placement and hands them out on request, loading directly
 * when none is ready. start stores the test and verbose flags and the activity, marks the service
 * started, and launches startup work on an IO scope. getAdBuffered loads directly before start;
 * after it, the call sends a GetAdBuffer event on bufferEvents, waits for that event's job, and
 * loads directly if no result came back. Each load runs bidding on the IO dispatcher, resolves a
 * waterfall with those bids, and wraps both in an AdBuffer. The activity reference is shared
 * state: start and every request overwrite it, and bidding and waterfall building read it.
 */
package com.drabenex.xmediator.core.domain.buffer

import android.app.Activity
import android.app.Application

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer
import com.drabenex.xmediator.core.domain.buffer.entities.BufferConfiguration
import com.drabenex.xmediator.core.domain.buffer.entities.JobWorking
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.buffer.entities.PlacementConfiguration
import com.drabenex.xmediator.core.domain.buffer.utils.BidFactory
import com.drabenex.xmediator.core.domain.buffer.utils.logDebug
import com.drabenex.xmediator.core.domain.buffer.utils.logInfo
import com.drabenex.xmediator.core.domain.buffer.utils.ResolveWaterfallFactory
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.prebid.entities.toPrebiddingResult
import com.drabenex.xmediator.core.domain.tracking.AdOpportunityTracker
import com.drabenex.xmediator.core.domain.tracking.LoadResultNotifier
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.short

import java.lang.ref.WeakReference
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

/**
 * Kotlin evaluates default arguments in order, so the default taskManager is built from the
 * retryService and bufferEvents given earlier in this list and shares that same channel.
 */
internal class AdBufferServiceDefault(
    private val dispatchers: CoroutineDispatchers,
    private val application: Application,
    private val retryService: RetryService = RetryService(AppVisibilityState(), dispatchers),
    private val bidFactory: BidFactory = BidFactory,
    private val resolveWaterfallFactory: ResolveWaterfallFactory = ResolveWaterfallFactory,
    internal val bufferEvents: Channel<BufferEvent> = Channel(Channel.BUFFERED),
    internal val taskManager: TaskManager = TaskManager(
        retryService,
        bufferEvents,
        dispatchers,
    ),
    internal val adBufferLoadResultNotifierFactory: AdBufferLoadResultNotifierFactory = AdBufferLoadResultNotifierFactory(),
) : AdBufferService {

    /**
     * Until start sets this, every getAdBuffered call skips the channel and loads an ad directly.
     */
    private var started = false
    private var test = false
    private var verbose = false
    /**
     * Starts empty, and the latest start or getAdBuffered call replaces it, so loads use the most
     * recent caller's activity. Holding it weakly does not keep the Activity alive.
     */
    private var activityWeakReference = WeakReference<Activity>(null)
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the scope or its siblings.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatchers.IO)

    override fun start(
        test: Boolean,
        verbose: Boolean,
        activityWeakReference: WeakReference<Activity>,
        bufferConfiguration: BufferConfiguration,
    ) {
        this.test = test
        this.activityWeakReference = activityWeakReference
        this.verbose = verbose
        started = true
        logInfo(AdBufferServiceDefaultStartClosure(bufferConfiguration))
        // The startup work runs asynchronously, so start returns with started already true. A
        // request made right afterwards goes through the channel even if that work has not
        // finished.
        coroutineScope.launch(block = AdBufferServiceDefaultStartClosure2(bufferConfiguration, this))
    }

    override suspend fun getAdBuffered(
        placementId: String,
        adType: AdType,
        activityWeakReference: WeakReference<Activity>,
        customProperties: CustomProperties,
        loadListener: LoadListener?,
        adOpportunityTracker: AdOpportunityTracker?,
        test: Boolean,
        verbose: Boolean,
    ): Either<WaterfallFailure, WaterfallLoaded> {
        val placement = Placement(adType, placementId)
        this.activityWeakReference = activityWeakReference
        return if (!started) {
            logInfo(AdBufferServiceDefaultGetAdBufferedClosure2(placement))
            // apply reports the prebidding result to the listener before the waterfall result is
            // returned.
            loadAdHighPriority(placement, customProperties, test, verbose, adOpportunityTracker).apply {
                notifyPrebidding(loadListener)
            }.waterfallResult

        } else {
            // Each event carries its own job, and the caller reads adBufferResult only after that
            // job completes.
            val buffer = BufferEvent.GetAdBuffer(placement, adOpportunityTracker)
            logDebug(AdBufferServiceDefaultGetAdBufferedClosure4(placement, buffer))
            // With a BUFFERED channel, send suspends only when the channel's buffer is full.
            bufferEvents.send(buffer)
            buffer.job.join()
            // Load directly when the buffer had nothing ready for this placement
            (buffer.adBufferResult ?: run {
                logInfo(AdBufferServiceDefaultGetAdBufferedAdLoadedClosure(placement))
                loadAdHighPriority(placement, customProperties, test, verbose, adOpportunityTracker)
            }).apply {
                notifyPrebidding(loadListener)
            }.waterfallResult

        }
    }

    private suspend fun loadAdHighPriority(
        placement: Placement,
        customProperties: CustomProperties,
        test: Boolean,
        verbose: Boolean,
        adOpportunityTracker: AdOpportunityTracker?,
    ): AdBuffer {
        // The factory may return no notifier. The tracker is attached only when both the notifier
        // and the tracker exist.
        val notifier = adBufferLoadResultNotifierFactory.create(placement)
        if (adOpportunityTracker != null && notifier != null) {
            notifier.addAdOpportunityTracker(adOpportunityTracker)
        }
        val buffer = loadAd(placement, customProperties, test, verbose, notifier)
        // The notifier is told after the load finishes, so it sees the final result.
        notifier?.notifyIfNeeded()
        return buffer
    }

    private fun AdBuffer.notifyPrebidding(loadListener: LoadListener?) {
        loadListener?.onPrebiddingFinished(this.bidResult.toPrebiddingResult())

    }

    /**
     * Launches in the receiver scope rather than coroutineScope, so this coroutine's lifetime
     * follows the caller's scope.
     */
    internal fun CoroutineScope.downloader(
        worker: ReceiveChannel<JobWorking>,
        bufferEvents: SendChannel<BufferEvent>,
    ): Job = launch(block = AdBufferServiceDefaultDownloaderClosure(worker, bufferEvents, this@AdBufferServiceDefault))

    /**
     * Drops banners and lazy-load placements, sorts the rest with the comparator, and expands each
     * one into bufferSize entries. For example, sizes 2 and 1 give three entries in sorted order.
     */
    internal fun BufferConfiguration.createJobs(): List<Placement> =
        placementsConfigurations
            .filter { !it.adType.isBanner() }
            .filter { !it.isLazyLoad }
            .sortedWith(AdBufferServiceDefaultCreateJobsInlinedSortedByClosure())
            .flatMap { it.flatten() }

    /**
     * Mirrors createJobs but keeps only the lazy-load placements, again excluding banners.
     */
    internal fun BufferConfiguration.getLazyLoads(): List<Placement> =
        placementsConfigurations
            .filter { !it.adType.isBanner() }
            .filter { it.isLazyLoad }
            .sortedWith(AdBufferServiceDefaultGetLazyLoadsInlinedSortedByClosure())
            .flatMap { it.flatten() }

    /**
     * Omitted flags fall back to the values stored by start. Bids are fetched before the waterfall
     * is built because the waterfall is invoked with them.
     */
    internal suspend fun loadAd(
        placement: Placement,
        customProperties: CustomProperties = CustomProperties(),
        test: Boolean = this.test,
        verbose: Boolean = this.verbose,
        loadResultNotifier: AdBufferLoadResultNotifier? = null,
    ): AdBuffer {
        // One random UUID per load, shortened, tags both the bidding and the waterfall so they can
        // be matched.
        val uuid = UUID.randomUUID()
        val shortUuid = uuid.short()
        val bidsResult = bidResult(placement, shortUuid)
        val rwi = createResolveWaterfall(placement, shortUuid, loadResultNotifier, test, verbose)
        val waterfallResult = rwi.invoke(bidsResult, customProperties)
        val buffer =
            createAdBuffer(
                waterfallResult,
                bidsResult,
                placement,
                loadResultNotifier
            )
        logInfo(AdBufferServiceDefaultLoadAdClosure2x1(buffer, placement))
        return buffer
    }

    /**
     * A bufferSize of zero or less gives an empty list, so that placement gets no buffered slots.
     */
    private fun PlacementConfiguration.flatten(): List<Placement> {
        val list = ArrayList<Placement>()
        for (i in 0 until bufferSize) {
            list.add(placement)
        }
        return list
    }

    private fun createResolveWaterfall(
        placement: Placement,
        uuid: String,
        loadResultNotifier: LoadResultNotifier?,
        test: Boolean,
        verbose: Boolean,
    ): ResolveWaterfallInterface =
        resolveWaterfallFactory.createResolveWaterfall(
            placement,
            uuid,
            activityWeakReference,
            loadResultNotifier,
            test,
            verbose,
        )

    private suspend fun bidResult(
        placement: Placement,
        uuid: String,
    ): BidResult {
        // Bidding always switches to the IO dispatcher, whatever context the caller runs on.
        return withContext(dispatchers.IO) {
            val bids = bidFactory.createBidsDefault(
                placement,
                uuid,
                application,
                activityWeakReference
            )
            bids.invoke()
        }
    }

    /**
     * The notifier is kept with the buffer alongside the bids and the waterfall result.
     */
    private fun createAdBuffer(
        waterfallResult: Either<WaterfallFailure, WaterfallLoaded>,
        bidsResult: BidResult,
        placement: Placement,
        loadResultNotifier: AdBufferLoadResultNotifier?,
    ) = AdBuffer(bidsResult, placement, waterfallResult, loadResultNotifier)

    /**
     * Only BANNER counts; every other ad type may be buffered.
     */
    private fun AdType.isBanner(): Boolean = this == AdType.BANNER
}
