/*
 * Loads, displays and refreshes a mediated banner ad for one placement. A load cancels pending
 * work, runs bidding on the IO dispatcher and resolves the waterfall, then either fills the banner
 * with a new adapter view or reports no-fill or request failure and schedules a backoff retry.
 * Every load, fill, failure and destroy goes through BannerStateMachine, while the scope, timers,
 * current adapter and notifier are shared state in this class. A toggle picks between two refresh
 * paths: a plain timer that reloads after the ad's refresh time, or a preload timer plus a refresh
 * timer that holds the next fill back. Impressions are counted either from the adapter's network
 * callback or from a viewability tracker.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerLifecycleHandler
import com.drabenex.xmediator.core.domain.banner.DefaultImpressionTrackerFactory
import com.drabenex.xmediator.core.domain.banner.EmbeddableInflater
import com.drabenex.xmediator.core.domain.banner.ImpressionResult
import com.drabenex.xmediator.core.domain.banner.ImpressionTracker
import com.drabenex.xmediator.core.domain.banner.ImpressionTrackerFactory
import com.drabenex.xmediator.core.domain.banner.RefreshTimer
import com.drabenex.xmediator.core.domain.banner.Timer
import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration
import com.drabenex.xmediator.core.domain.banner.Viewable
import com.drabenex.xmediator.core.domain.banner.states.BannerAction
import com.drabenex.xmediator.core.domain.banner.states.BannerStateMachine
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.RetryLoadConfiguration
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.entities.toPrebiddingResult
import com.drabenex.xmediator.core.domain.tracking.AdNotifier
import com.drabenex.xmediator.core.domain.tracking.AdNotifierProvider
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBidsDefault
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toPublic
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.networkName
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Level.DEBUG
import com.drabenex.xmediator.core.utils.logging.Level.ERROR
import com.drabenex.xmediator.core.utils.logging.Level.INFO
import com.drabenex.xmediator.core.utils.logging.Level.WARN
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Built through create, which delegates to DIComponent. autoRefreshTime is a var because each fill
 * replaces it with that ad's configured value. The parameters with defaults need not be supplied.
 */
class Banner internal constructor(
    val placementId: String,
    internal val uuid: String,
    private val embeddableInflater: EmbeddableInflater,
    private val resolveWaterfall: ResolveWaterfallInterface,
    private val autorefreshTimer: Timer,
    private var autoRefreshTime: AutorefreshTime,
    private val bannerLifecycleHandler: BannerLifecycleHandler,
    private val coroutineDispatchers: CoroutineDispatchers,
    internal val getBidsDefault: GetBidsDefault,
    private val retryLoadConfiguration: RetryLoadConfiguration,
    private val appVisibilityState: AppVisibilityState = AppVisibilityState(),
    private val adNotifierProvider: AdNotifierProvider,
    private val adTypeLogger: AdTypeLogger,
    private val autoRefreshTimerFactory: RefreshTimerFactory = DefaultRefreshTimerFactory(),
    private val autoLoadTimerFactory: RefreshTimerFactory = DefaultRefreshTimerFactory(),
    private val impressionTrackerFactory: ImpressionTrackerFactory = DefaultImpressionTrackerFactory(),
) {

    /**
     * Adapter whose view is currently inflated. It is replaced on every fill, and cleared on
     * destroy or when the loaded adapter has no view.
     */
    internal var adapter: BannerAdapter? = null
        private set

    /**
     * Coroutine of the load in flight. It is cancelled at the start of each new load, so a stale
     * waterfall result cannot replace a newer one.
     */
    private var waterfallJob: Job? = null
    /**
     * Delay for the next retry. Null means the next retry uses the configured initial delay. Any
     * non-retry load resets it, so backoff only grows across consecutive retries.
     */
    private var nextRetryDelay: Int? = null

    /**
     * Every call site uses a safe call, so with no listener set the events are simply dropped.
     */
    var listener: Listener? = null

    /**
     * Throws IllegalStateException when the inflater has no view, for example after destroy.
     */
    val view: View
        get() = embeddableInflater.view ?: error("Failed to get Banner view. Banner is already destroyed.")

    /**
     * Each transition takes a block holding the side effects of that action; BannerStateMachine
     * holds the state through a closure over this banner.
     */
    private val stateMachine = BannerStateMachine(BannerStateMachineClosure(this))
    internal val currentState: StateMachine.BaseState<BannerAction>
        get() = stateMachine.state

    /**
     * Main-dispatcher scope with a SupervisorJob, so one failing child does not cancel its
     * siblings. Destroy cancels it, which stops the load coroutine and the visibility collector.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + coroutineDispatchers.main)

    /**
     * Properties of the last load; retries, autorefresh and autoload reuse them.
     */
    private var customProperties = CustomProperties()

    /**
     * Created once per banner and reused for every fill. Each new tracking run first finishes the
     * previous one.
     */
    private var impressionTracker: ImpressionTracker? =
        impressionTrackerFactory.create(uuid)
    /**
     * Per-fill notifier for load, show, click and impression events, replaced in
     * processWaterfallLoad.
     */
    private var adNotifier: AdNotifier? = null
    /**
     * Timer for backoff retries, running in the banner scope's context. It is paused while the app
     * is in the background and resumed in the foreground.
     */
    private val retryTimer = Timer(
        coroutineContext = SupervisorJob() + coroutineScope.coroutineContext,
        taskName = "Retry",
        uuid = uuid
    )

    internal val viewable: Viewable?
        get() = embeddableInflater.viewable

    /**
     * Timers of the toggled refresh path. The autoload timer triggers the next load after a fill,
     * and the autorefresh timer gates when that next fill is shown. Both stay null until the first
     * fill on that path.
     */
    private var newAutorefreshTimer: RefreshTimer? = null
    private var newAutoloadTimer: RefreshTimer? = null

    init {
        // Registered before anything else, so the retry timer follows app visibility from the
        // start.
        setRetryTimerBehaviourForAppVisibility()
        log(INFO) { "Banner created for waterfall: $placementId" }
        // Runs inside the banner scope, so it is cancelled if the banner is destroyed before it
        // finishes.
        coroutineScope.launch {
            bannerLifecycleHandler.initialize(this@Banner)
        }
    }

    @JvmOverloads
    fun load(customProperties: CustomProperties = CustomProperties()) {
        // With this toggle, a manual load asks the current refresh timer to complete at once, so a
        // fill that autorefreshOnWaterfallFill has queued on it can show without waiting.
        if (XMediatorToggles.isBannerManualLoadForceAutorefreshEnabled()) {
            newAutorefreshTimer?.forceCompletion()
        }
        internalLoad(false, customProperties, manual = true)
    }

    /**
     * Cleanup runs inside the Destroy transition. The scope is cancelled first, so the load
     * coroutine and the visibility collector stop; then the view, adapter, timers and tracker are
     * released.
     */
    fun destroy() {
        log(INFO, BannerDestroyClosure)
        stateMachine.transition(BannerAction.Destroy) {
            coroutineScope.cancel()
            embeddableInflater.destroy()
            // The listener is detached before the adapter is destroyed, so callbacks fired during
            // destruction do not reach the public listener.
            adapter?.showListener = null
            adapter?.destroy()
            adapter = null
            autorefreshTimer.cancel()
            retryTimer.cancel()
            // These timers run on their own SupervisorJob rather than the banner scope, so they
            // are cancelled only here, and only while the toggle is on.
            if (XMediatorToggles.isBannerAutorefreshV2Enabled()) {
                newAutorefreshTimer?.cancel()
                newAutoloadTimer?.cancel()
            }
            impressionTracker?.finishTracking()
        }
    }

    /**
     * Shared by manual loads, retries, autorefresh and autoload. Passing isRetry keeps the backoff
     * delay; any other load resets it.
     */
    private fun internalLoad(isRetry: Boolean, customProperties: CustomProperties, manual: Boolean = false) {
        logLoad(manual, isRetry)

        stateMachine.transition(BannerAction.Load) {
            // The old waterfall job, the plain autorefresh timer, any pending retry and the
            // autoload timer are cancelled. The new autorefresh timer is left running, so the
            // visible ad's countdown continues while the next ad loads.
            waterfallJob?.cancel()
            autorefreshTimer.cancel()
            retryTimer.cancel()
            newAutoloadTimer?.cancel()
            if (!isRetry) {
                nextRetryDelay = null
            }
            this.customProperties = customProperties
            waterfallJob = coroutineScope.launch {
                // Bidding runs on the IO dispatcher. The coroutine then resumes on main to notify
                // the listener and resolve the waterfall with the same custom properties.
                val result = withContext(coroutineDispatchers.io, BannerInternalLoadBidResultsClosure1x1x1(this@Banner))

                listener?.onPrebiddingFinished(result.toPrebiddingResult())

                val resolveWaterfallResult = resolveWaterfall.invoke(result, customProperties)
                onWaterfallResult(resolveWaterfallResult)
            }
        }
    }

    /**
     * The two flags only choose the wording passed to the load log message.
     */
    private fun logLoad(manual: Boolean, isRetry: Boolean) {
        val manualText = if (manual) "manually" else "automatically"
        val retryText = if (isRetry) " (retry fired)" else ""
        log(INFO, BannerLogLoadClosure(manualText, retryText))
    }

    /**
     * Success fills the banner. Both failure kinds notify the listener and then schedule a retry,
     * so every failed load extends the retry chain while retries are enabled.
     */
    private fun onWaterfallResult(resolveWaterfallResult: Either<WaterfallFailure, WaterfallLoaded>) {
        when (resolveWaterfallResult) {
            is Either.Success -> onWaterfallFill(resolveWaterfallResult.value)
            is Either.Error -> when (val error = resolveWaterfallResult.error) {
                is WaterfallFailure.NoFill -> {
                    onWaterfallNoFill(error)
                    scheduleRetry()
                }
                is WaterfallFailure.RequestError -> {
                    onWaterfallRequestFailed(error)
                    scheduleRetry()
                }
            }
        }
    }

    /**
     * Exponential backoff: the first retry waits initialDelay, and each firing stores min(delay ×
     * multiplier, maxDelay) for the next one. With initialDelay 1000, multiplier 2 and maxDelay
     * 5000, retries wait 1000, 2000, 4000, then 5000 from then on. When retries are disabled,
     * nothing is scheduled here.
     */
    private fun scheduleRetry() {
        val config = retryLoadConfiguration
        if (config is RetryLoadConfiguration.Enabled) {
            val delay = nextRetryDelay ?: config.initialDelay
            retryTimer.schedule(delay.toLong()) {
                // Stored when the timer fires, before the retry load. That load passes isRetry, so
                // internalLoad keeps the value. The product is truncated by toInt, so 1000 × 1.5
                // gives 1500, and 4000 × 2 is capped to 5000.
                nextRetryDelay = min((delay * config.multiplier).toInt(), config.maxDelay)
                internalLoad(true, customProperties)
            }
        }
    }

    private fun onWaterfallFill(waterfallLoaded: WaterfallLoaded) {
        log(INFO, BannerOnWaterfallFillClosure(waterfallLoaded))
        log(DEBUG, BannerOnWaterfallFillClosure2(waterfallLoaded))
        // The toggle picks which refresh path handles the fill.
        if (XMediatorToggles.isBannerAutorefreshV2Enabled()) {
            autorefreshOnWaterfallFill(waterfallLoaded)
        } else {
            defaultOnWaterfallFill(waterfallLoaded)
        }
    }

    /**
     * On the first fill, or when no refresh timer exists yet, the ad is shown at once. Otherwise
     * the show is queued on the current refresh timer, so a preloaded ad replaces the visible one
     * only when that timer completes.
     */
    private fun autorefreshOnWaterfallFill(waterfallLoaded: WaterfallLoaded) {
        fun processShow() {
            stateMachine.transition(BannerAction.Fill) {
                processWaterfallLoad(waterfallLoaded)
                // The new ad's refresh time replaces the previous one before the timers are
                // rebuilt from it.
                autoRefreshTime = waterfallLoaded.loadResult.adConfiguration.autoRefresh
                processAutoRefresh()
            }
        }
        if (adapter == null || newAutorefreshTimer == null) {
            processShow()
        } else {
            newAutorefreshTimer?.subscribe(::processShow)
        }
    }

    /**
     * Legacy path: the ad is shown immediately, and a single timer reloads after the ad's refresh
     * time. That timer is scheduled outside the transition block.
     */
    private fun defaultOnWaterfallFill(waterfallLoaded: WaterfallLoaded) {
        stateMachine.transition(BannerAction.Fill) {
            processWaterfallLoad(waterfallLoaded)
        }
        autoRefreshTime = waterfallLoaded.loadResult.adConfiguration.autoRefresh
        scheduleAutorefresh(autoRefreshTime)
    }

    /**
     * Swaps in the newly loaded adapter. The old adapter's listener is detached first, so a
     * replaced ad cannot report show or click events. The old adapter is destroyed only when the
     * destroy-on-refresh toggle is on.
     */
    private fun processWaterfallLoad(waterfallLoaded: WaterfallLoaded) {
        adNotifier = adNotifierProvider.get(waterfallLoaded)
        adNotifier?.onLoad()
        adapter?.showListener = null
        if (XMediatorToggles.bannerDestroyOnRefresh) {
            adapter?.destroy()
        }
        this.adapter = waterfallLoaded.loadable as BannerAdapter
        val bannerView = this.adapter?.view
        if (bannerView != null) {
            embeddableInflater.inflate(bannerView)
            // Only logged: an ad inflated into a view that is not shown still reports as loaded.
            if (!view.isShown) {
                log(DEBUG, BannerProcessWaterfallLoadClosure)
            }
            listener?.onLoaded(waterfallLoaded.loadResult.toPublic())
            adapter?.showListener = BannerAdapterListener(waterfallLoaded.loadResult)
            scheduleImpression(waterfallLoaded)
        } else {
            log(ERROR) { "Adapter: $adapter  is not a BannerAdapter, or its bannerView is null" }
            // Without a view, the load is reported as a request failure with an unexpected
            // null_view error and no load result, and the adapter is dropped.
            listener?.onFailedToLoad(LoadError.RequestFailed(HttpError.Unexpected("null_view")), null)
            adapter = null
        }
    }

    /**
     * Forwards adapter show events to the public listener. It keeps the load result of the fill
     * that created it, so impressions are attributed to that ad.
     */
    private inner class BannerAdapterListener(private val loadResult: InternalLoadResult) : AdapterShowListener {

        override fun onShowed() {
            log(DEBUG, BannerBannerAdapterListenerOnShowedClosure)
            listener?.onShowed()
        }

        override fun onClicked() {
            log(INFO, BannerBannerAdapterListenerOnClickedClosure)
            adNotifier?.notifyClick()
            listener?.onClicked()
        }

        override fun onDismissed() {
            log(DEBUG, BannerBannerAdapterListenerOnDismissedClosure)
            listener?.onDismissed()
        }

        override fun onFailedToShow(adapterShowError: AdapterShowError) {
        }

        /**
         * The listener always hears about a network impression, but notifyImpression counts it
         * only when this ad uses network callbacks; otherwise the viewability tracker counts it.
         */
        override fun onNetworkImpression() {
            log(INFO, BannerBannerAdapterListenerOnNetworkImpressionClosure)
            listener?.onNetworkImpression(loadResult.toPublic())

            if (loadResult.useNetworkCallback()) {
                notifyImpression(loadResult)
            }
        }
    }

    /**
     * Rebuilds the toggled path's timers after a fill, and only for a millisecond refresh time.
     * Both timers watch the viewable's being-shown flow. The autoload timer is scheduled with a
     * value of 1 and reloads with the stored properties. The autorefresh timer runs for the ad's
     * refresh time, and the next fill waits on it.
     */
    private fun processAutoRefresh() {
        val refreshTime = autoRefreshTime
        if (refreshTime !is AutorefreshTime.Milliseconds) return

        val autoLoad = autoLoadTimerFactory.create(
            coroutineContext = SupervisorJob() + coroutineDispatchers.main,
            taskName = "NewAutoload",
            uuid = uuid,
            viewVisibilityStateFlow = viewable!!.beingShownFlow
        )
        newAutoloadTimer = autoLoad
        autoLoad?.subscribe {
            internalLoad(false, customProperties)
        }
        newAutoloadTimer?.schedule(1)

        // The previous refresh timer is cancelled before it is replaced.
        newAutorefreshTimer?.cancel()
        val autoRefresh = autoRefreshTimerFactory.create(
            coroutineContext = SupervisorJob() + coroutineDispatchers.main,
            taskName = "NewAutorefresh",
            uuid = uuid,
            viewVisibilityStateFlow = viewable!!.beingShownFlow
        )
        newAutorefreshTimer = autoRefresh
        // Its own completion handler only cancels the timer; a later fill subscribes processShow
        // to it.
        autoRefresh?.subscribe {
            newAutorefreshTimer?.cancel()
        }
        newAutorefreshTimer?.schedule(refreshTime.value)
    }

    /**
     * True when the ad's viewability config asks for network callbacks or the toggle for that
     * network is on. A missing config counts as false.
     */
    private fun InternalLoadResult.useNetworkCallback(): Boolean =
        viewabilityConfiguration?.useNetworkCallback == true ||
            XMediatorToggles.trackNetworkSdkBannerImpressionEnabled(networkName)

    private fun scheduleImpression(waterfallLoaded: WaterfallLoaded) {
        // The tracker is skipped only when both conditions hold. If network callbacks were
        // requested but the adapter is not network-impression aware, the viewability tracker is
        // still used.
        if (waterfallLoaded.loadResult.useNetworkCallback() && adapter?.networkImpressionAware == true) {
            // The impression will be tracked via NetworkImpressionAware
            return
        } else {
            scheduleImpressionTracker(waterfallLoaded)
        }
    }

    private fun scheduleImpressionTracker(waterfallLoaded: WaterfallLoaded) {
        XMediatorLogger.debug(Category.banner, BannerScheduleImpressionTrackerClosure)
        // Any earlier tracking run is finished first, so the single tracker follows only the
        // current ad.
        impressionTracker?.finishTracking()

        // Without a viewability config the default is used; without a viewable, nothing is tracked
        // for this fill.
        val viewabilityConfiguration = waterfallLoaded.loadResult.viewabilityConfiguration ?: run {
            XMediatorLogger.warning(Category.banner, BannerScheduleImpressionTrackerConfigClosure1x1)
            ViewabilityConfiguration.default
        }

        val viewable = embeddableInflater.viewable ?: run {
            XMediatorLogger.warning(Category.banner, BannerScheduleImpressionTrackerViewableClosure1x1)
            return
        }

        impressionTracker?.startTracking(
            viewable = viewable,
            config = viewabilityConfiguration
        ) { impressionResult ->
            when (impressionResult) {
                // Success counts the impression and also reports a network impression to the
                // listener.
                ImpressionResult.Success -> {
                    log(INFO, BannerScheduleImpressionTrackerClosure2x1)
                    notifyImpression(waterfallLoaded.loadResult)
                    listener?.onNetworkImpression(waterfallLoaded.loadResult.toPublic())
                }
                is ImpressionResult.Error -> {
                    log(WARN, BannerScheduleImpressionTrackerClosure2x2(impressionResult))
                    // Tracker errors reach the notifier only with this toggle. onShow is sent
                    // first, in the same order that notifyImpression uses.
                    if (XMediatorToggles.bannerImpressionErrorEnabled) {
                        adNotifier?.onShow()
                        adNotifier?.notifyImpressionError(ShowError.ShowFailed(impressionResult.code))
                    }
                }
            }
        }
    }

    /**
     * Sends show and then impression to the notifier. The public onImpression fires only when
     * ImpressionData.from returns data.
     */
    private fun notifyImpression(loadResult: InternalLoadResult) {
        log(INFO, BannerNotifyImpressionClosure(loadResult))
        adNotifier?.onShow()
        adNotifier?.notifyImpression()
        val impressionData = ImpressionData.from(loadResult.toPublic(), placementId)
        impressionData?.let { listener?.onImpression(it) }
    }

    private fun onWaterfallNoFill(noFill: WaterfallFailure.NoFill) {
        log(INFO, BannerOnWaterfallNoFillClosure)
        log(DEBUG, BannerOnWaterfallNoFillClosure2(noFill))
        // Both failure handlers notify the listener inside their transitions. No-fill passes its
        // load result; request failure passes null.
        stateMachine.transition(BannerAction.NoFill) {
            listener?.onFailedToLoad(LoadError.NoFill, noFill.loadResult.toPublic())
        }
    }

    private fun onWaterfallRequestFailed(requestError: WaterfallFailure.RequestError) {
        log(INFO, BannerOnWaterfallRequestFailedClosure(requestError))
        stateMachine.transition(BannerAction.RequestFailed) {
            listener?.onFailedToLoad(LoadError.RequestFailed(requestError.httpError), null)
        }
    }

    /**
     * Legacy refresh: nothing is scheduled for non-millisecond refresh times, so such ads are not
     * reloaded by this timer.
     */
    private fun scheduleAutorefresh(autoRefreshTime: AutorefreshTime) {
        if (autoRefreshTime !is AutorefreshTime.Milliseconds) return

        autorefreshTimer.schedule(autoRefreshTime.value) {
            internalLoad(false, customProperties)
        }
    }

    /**
     * Pauses every refresh timer but not the retry timer, whose pausing follows app visibility
     * instead.
     */
    internal fun pause() {
        log(INFO, BannerPauseClosure)
        autorefreshTimer.pause()
        newAutoloadTimer?.pause()
        newAutorefreshTimer?.pause()
    }

    internal fun resume() {
        log(INFO, BannerResumeClosure)
        autorefreshTimer.resume()
        newAutoloadTimer?.resume()
        newAutorefreshTimer?.resume()
    }

    private fun setRetryTimerBehaviourForAppVisibility() {
        // Collected in the banner scope until destroy; visibility values other than these two are
        // ignored.
        appVisibilityState.appVisibilityFlow.onEach { visibility ->
            when (visibility) {
                AppVisibility.Foreground -> retryTimer.resume()
                AppVisibility.Background -> retryTimer.pause()
                else -> Unit
            }
        }.launchIn(coroutineScope)
    }

    internal fun notifyLoadErrorAlreadyUsed() {
        log(WARN, BannerNotifyLoadErrorAlreadyUsedClosure)
        // Reports the banner as already used, with no load result.
        listener?.onFailedToLoad(LoadError.AlreadyUsed, null)
    }

    /**
     * Fixed dimensions for each slot type; create passes the chosen size on to DIComponent.
     */
    sealed class Size(val width: Int, val height: Int) {
        object Phone : Size(width = 320, height = 50)
        object Tablet : Size(width = 728, height = 90)
        object Mrec : Size(width = 300, height = 250)
    }

    /**
     * Show-side callbacks and onNetworkImpression have empty defaults, so an implementer overrides
     * only the ones it needs.
     */
    interface Listener : LoadListener, ShowListener {

        override fun onDismissed() {}
        override fun onShowed() {}
        override fun onFailedToShow(showError: ShowError) {}
        @Suppress("UNUSED_PARAMETER")
        fun onNetworkImpression(loadResult: LoadResult) {}
    }

    companion object {

        @JvmStatic
        @JvmOverloads
        fun create(
            activity: Activity,
            placementId: String,
            size: Size,
            test: Boolean = false,
            verbose: Boolean = false,
        ): Banner {
            if (DIComponent.isInitialized()) {
                return DIComponent.createBanner(
                    activity = activity,
                    placementId = placementId,
                    size = size,
                    test = test,
                    verbose = verbose,
                )
            } else {
                throw IllegalStateException(
                    "XMediator has not been initialized yet. Make sure to call XMediator.initialize()"
                )
            }
        }
    }

    /**
     * The supplier is passed on unevaluated, and the logger decides whether to build the message.
     */
    private fun log(level: Level, messageSupplier: () -> String) {
        adTypeLogger.log(level, messageSupplier)
    }
}
