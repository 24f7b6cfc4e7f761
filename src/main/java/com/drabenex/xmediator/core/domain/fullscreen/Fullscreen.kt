/*
 * Runs one interstitial or rewarded ad through load, show and dismissal. State changes go through
 * FullscreenStateMachine, each passing the work for its step as a block. load launches
 * resolveShowableAd on the main-dispatcher scope; the outcome feeds onFill, onNoFill or
 * onRequestFailed, which store the ad and its AdNotifier and call the public load listener. show
 * attaches an inner adapter listener to the ad, which relays show, click, impression, reward and
 * dismissal events to the AdNotifier and the public listeners. destroy cancels the scope and
 * releases the ad.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.RewardListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenStateMachine
import com.drabenex.xmediator.core.domain.rewarded.states.LoadedState
import com.drabenex.xmediator.core.domain.tracking.AdNotifier
import com.drabenex.xmediator.core.domain.tracking.AdNotifierProvider
import com.drabenex.xmediator.core.domain.tracking.AdOpportunityTracker
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toPublic
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Level.DEBUG
import com.drabenex.xmediator.core.utils.logging.Level.ERROR
import com.drabenex.xmediator.core.utils.logging.Level.INFO
import com.drabenex.xmediator.core.utils.logging.Level.WARN
import com.drabenex.xmediator.core.utils.networkName
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * An interstitial or rewarded ad: loads one showable ad through [ResolveShowableAd] and shows it once.
 */
class Fullscreen internal constructor(
    val uuid: String,
    private val placementId: String,
    val adType: AdType,
    coroutineDispatchers: CoroutineDispatchers,
    private val logger: AdTypeLogger,
    private val notifierProvider: AdNotifierProvider,
    private val resolveShowableAd: ResolveShowableAd,
) {

    /**
     * Public callbacks set by the owner. Each one is read when its event happens, so replacing a
     * listener affects only later events.
     */
    var loadListener: LoadListener? = null
    var showListener: ShowListener? = null
    var rewardListener: RewardListener? = null

    /**
     * The machine receives a closure over this Fullscreen and three show-error reporters, which
     * send AlreadyUsed, NotRequested or Loading through notifyShowError.
     */
    internal val stateMachine = FullscreenStateMachine(
        FullscreenStateMachineClosure(this),
        ::notifyShowErrorAlreadyUsed,
        ::notifyShowErrorNotRequested,
        ::notifyShowErrorLoading,
    )

    /**
     * SupervisorJob keeps one failing child from cancelling the scope. Launched loads start on the
     * main dispatcher, and destroy cancels the whole scope.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + coroutineDispatchers.main)
    /**
     * Shared with resolveShowableAd and the AdNotifier, so the load, readiness checks and failed
     * shows are all tracked by one object.
     */
    private val adOpportunityTracker = AdOpportunityTracker()
    /**
     * Set by onFill and released and cleared by destroy; show, isReady and notifyShowError all
     * read it.
     */
    private var showableAd: ShowableAd? = null
    private var adNotifier: AdNotifier? = null

    /**
     * Reading this property has an effect: each read records ready or not ready on the tracker. It
     * is true only in LoadedState, with an ad that reports itself ready.
     */
    val isReady: Boolean
        get() = (stateMachine.state == LoadedState && showableAd?.isReady() == true).also { ready ->
            if (ready) adOpportunityTracker.trackReady() else adOpportunityTracker.trackNotReady()
        }

    fun load(customProperties: CustomProperties) {
        log(INFO) { "Load requested for placement: $placementId" }
        // The load coroutine is launched from inside the Load transition block.
        stateMachine.transition(FullscreenAction.Load) {
            coroutineScope.launch { loadSafe(customProperties) }
        }
    }

    private suspend fun loadSafe(customProperties: CustomProperties) {
        try {
            // The current load listener is passed by value, so assigning a new loadListener later
            // does not change the one this waterfall received.
            when (val result = resolveShowableAd(customProperties, loadListener, adOpportunityTracker)) {
                is Either.Success -> onFill(result.value)
                is Either.Error -> when (val failure = result.error) {
                    is WaterfallFailure.NoFill -> onNoFill(failure)
                    is WaterfallFailure.RequestError -> onRequestFailed(failure.httpError)
                }
            }
        } catch (e: CancellationException) {
            // Cancellation, for example from destroy, is rethrown so the coroutine ends as
            // cancelled instead of being reported as a load failure.
            throw e
        } catch (e: Throwable) {
            // Other throwables are handled only under toggles: one logs them, the other turns them
            // into an Unexpected request failure carrying the message or an empty string. With
            // both toggles off, nothing further happens here.
            if (XMediatorToggles.isUnexpectedFailToLoadLogEnabled()) log(ERROR, FullscreenLoadSafeClosure2(this, e))
            if (XMediatorToggles.isRecoveryUnexpectedFailEnabled()) onRequestFailed(HttpError.Unexpected(e.message ?: ""))
        }
    }

    private fun onFill(ad: ShowableAd) {
        stateMachine.transition(FullscreenAction.Fill) {
            log(INFO) { "${adType.longName} Loaded - Network: ${ad.loadResult.networkName}" }
            // The ad is stored before the notifier and listener run, so a show or isReady call
            // made from onLoaded already sees it.
            showableAd = ad
            // The notifier is built from this waterfall result and the shared tracker, and its
            // onLoad runs before the public callback.
            adNotifier = notifierProvider.get(ad.waterfallLoaded, adOpportunityTracker).apply { onLoad() }
            loadListener?.onLoaded(ad.loadResult.toPublic())
        }
    }

    private fun onNoFill(noFill: WaterfallFailure.NoFill) {
        stateMachine.transition(FullscreenAction.NoFill) {
            log(INFO) { "${adType.longName} no fill" }
            // A no fill still carries the waterfall's load result, which is passed on to the
            // listener.
            loadListener?.onFailedToLoad(LoadError.NoFill, noFill.loadResult.toPublic())
        }
    }

    private fun onRequestFailed(httpError: HttpError) {
        stateMachine.transition(FullscreenAction.RequestFailed) {
            log(INFO) { "${adType.longName} request failed: ${httpError.message}" }
            // A failed request has no load result, so null is passed.
            loadListener?.onFailedToLoad(LoadError.RequestFailed(httpError), null)
        }
    }

    fun show(activity: Activity) {
        stateMachine.transition(FullscreenAction.Show) {
            val ad = showableAd
            if (ad != null && ad.isReady()) {
                log(INFO) { "Showing ${adType.longName}" }
                // One listener object takes both the show and the reward callbacks, and both are
                // attached before show so that events raised during the call reach it.
                val listener = FullscreenAdapterShowListener(ad.waterfallLoaded)
                ad.showListener = listener
                ad.rewardListener = listener
                ad.show(activity)
            } else {
                onShowFailed(ShowError.NoLongerAvailable)
            }
        }
    }

    /**
     * Shared by the not-ready branch of show and by adapter show failures, so both cases are
     * tracked, sent to the notifier and reported the same way.
     */
    private fun onShowFailed(showError: ShowError) {
        stateMachine.transition(FullscreenAction.FailedToShow) {
            adOpportunityTracker.trackFailToShow()
            adNotifier?.notifyImpressionError(showError)
            notifyShowError(showError)
        }
    }

    // Releases the ad in any state; a destroyed fullscreen refuses later loads and shows
    fun destroy() {
        log(INFO) { "Destroy requested" }
        // The transition block is empty; the cleanup on the following lines runs in every case.
        stateMachine.transition(FullscreenAction.Destroy) {}
        // Cancelling the scope stops a load still in flight, which loadSafe lets end as cancelled.
        coroutineScope.cancel()
        showableAd?.destroy()
        // Clearing the reference makes isReady false from here on.
        showableAd = null
    }

    internal fun notifyLoadErrorAlreadyUsed() {
        log(WARN) { "Cannot perform load. ${adType.longName} already used." }
        // The load result is null because no waterfall ran.
        loadListener?.onFailedToLoad(LoadError.AlreadyUsed, null)
    }

    private fun notifyShowErrorAlreadyUsed() = notifyShowError(ShowError.AlreadyUsed)

    private fun notifyShowErrorNotRequested() = notifyShowError(ShowError.NotRequested)

    private fun notifyShowErrorLoading() = notifyShowError(ShowError.Loading)

    private fun notifyShowError(showError: ShowError) {
        // The prefix is "<network> ", trailing space included, when an ad is loaded, and empty
        // otherwise, so the log line reads correctly either way.
        val networkString = showableAd?.loadResult?.networkName?.let { "$it " } ?: ""
        log(WARN, FullscreenLogShowErrorClosure(showError, this, networkString))
        showListener?.onFailedToShow(showError)
    }

    private fun notifyImpression(loadResult: InternalLoadResult) {
        adNotifier?.notifyImpression()
        // from can return null; in that case the AdNotifier still counts the impression, but the
        // public listener gets no onImpression.
        ImpressionData.from(loadResult.toPublic(), placementId)?.let { showListener?.onImpression(it) }
    }

    /**
     * An inner class, so it can reach the enclosing Fullscreen's notifier, listeners and state
     * machine. It keeps the waterfall result it was created for, not whatever showableAd currently
     * holds.
     */
    inner class FullscreenAdapterShowListener internal constructor(
        internal val waterfallLoaded: WaterfallLoaded
    ) : AdapterShowListener, com.drabenex.xmediator.core.domain.rewarded.RewardListener {

        // The network's own impression callback counts instead of the show when enabled for that network
        private val useNetworkImpression: Boolean
            get() = XMediatorToggles.trackNetworkSdkFullscreenImpressionEnabled(waterfallLoaded.loadResult.networkName)

        override fun onShowed() {
            log(DEBUG, FullscreenFullscreenAdapterShowListenerOnShowedClosure(this))
            adNotifier?.onShow()
            showListener?.onShowed()
            // Only one of two paths records the impression: this one when the network's own
            // callback is not used, and onNetworkImpression when it is. With the toggle on for a
            // network, this line does nothing.
            if (!useNetworkImpression) notifyImpression(waterfallLoaded.loadResult)
        }

        override fun onFailedToShow(adapterShowError: AdapterShowError) {
            log(DEBUG) { "(lid:${waterfallLoaded.loadResult.lifecycleId}) Received showListener#onFailedToShow" }
            onShowFailed(
                when (adapterShowError) {
                    is AdapterShowError.ShowFailed -> ShowError.ShowFailed(adapterShowError.adapterCode, adapterShowError.errorName)
                }
            )
        }

        override fun onClicked() {
            log(DEBUG, FullscreenFullscreenAdapterShowListenerOnClickedClosure(this))
            adNotifier?.notifyClick()
            showListener?.onClicked()
        }

        override fun onDismissed() {
            log(DEBUG, FullscreenFullscreenAdapterShowListenerOnDismissedClosure(this))
            // Unlike clicks and impressions, dismissal goes through the state machine, and the
            // notifier learns of the close before the public listener does.
            stateMachine.transition(FullscreenAction.Dismissed) {
                adNotifier?.notifyClose()
                showListener?.onDismissed()
            }
        }

        override fun onNetworkImpression() {
            log(DEBUG, FullscreenFullscreenAdapterShowListenerOnNetworkImpressionClosure(this))
            // Ignored unless the toggle for this network is on; onShowed handles the other case.
            if (useNetworkImpression) notifyImpression(waterfallLoaded.loadResult)
        }

        override fun onEarnReward() {
            log(DEBUG, FullscreenFullscreenAdapterRewardListenerOnEarnRewardClosure)
            // The notifier is told before the public reward listener.
            adNotifier?.notifyEarnedReward()
            rewardListener?.onEarnedReward()
        }
    }

    private fun log(level: Level, messageSupplier: () -> String) {
        // The supplier is passed on unevaluated, so a message string is built only if the logger
        // evaluates it.
        logger.log(level, messageSupplier)
    }
}
