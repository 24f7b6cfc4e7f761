/*
 * Keeps, per placement id, at most one live mediation listener and one live bidding listener for
 * an ad format, and passes the ad SDK's events on to them. Subclasses install their SDK listener
 * in init() and forward each SDK callback to one of the internal doOn* methods, which look up the
 * listeners by placement id. Listeners are held through weak references, so a listener that
 * nothing else keeps reachable can be collected. After that it silently stops receiving events and
 * no longer blocks a new registration. Availability and unavailability reach both listeners, while
 * show, show failure, hide, click and reward reach only the mediation listener.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.domain.contract.AdManagerContract
import com.drabenex.xmediator.mediation.fairbid.domain.contract.FairBidCustomListener
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidResult
import com.drabenex.xmediator.mediation.fairbid.domain.entities.Reason
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.drabenex.xmediator.mediation.fairbid.utils.toSuccessResult
import com.fyber.fairbid.ads.ImpressionData

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Class responsible for managing all Ad formats. Each instance has a tag that register the logs.
 * When listeners are triggered, they're distributed to the mediation listener and bidding listener.
 */
abstract class AdManager : AdManagerContract {

    abstract val tag: String

    /**
     * Both maps are keyed by placement id and hold one weak reference per placement, so a later
     * put for the same id replaces the earlier entry.
     */
    private val mediationListeners = ConcurrentHashMap<String, WeakReference<FairBidCustomListener>>()
    private val biddingListeners = ConcurrentHashMap<String, WeakReference<FairBidCustomListener>>()

    /**
     * This initialize method sets the FairBid listeners that will distribute the callbacks
     * into their respective listeners
     */
    abstract fun init()

    /**
     * A new listener is rejected with ALREADY_USED only while the previous one is still reachable.
     * If the stored reference was cleared, the new listener replaces the stale entry. A rejected
     * listener is told at once through its own onUnavailable and is not stored.
     */
    override fun registerBiddingListener(placementId: String, listener: FairBidCustomListener) {
        val bidListener = biddingListeners[placementId]?.get()
        if (bidListener != null) {
            XMediatorLogger.info(Category.fairBid) { "$tag Bidding onUnavailable placementId: $placementId already registered" }
            listener.onUnavailable(FairBidResult.Error(placementId, Reason.ALREADY_USED))
            return
        }
        XMediatorLogger.info(Category.fairBid) { "$tag Register bidding listener placementId: $placementId" }
        biddingListeners[placementId] = WeakReference(listener)
    }

    /**
     * Follows the same rule as bidding registration, but checks the mediation map through
     * isAlreadyRegistered, which doOnAvailable also uses to decide what the bidding listener
     * receives.
     */
    override fun registerMediationListener(placementId: String, listener: FairBidCustomListener) {
        if (isAlreadyRegistered(placementId)) {
            XMediatorLogger.info(Category.fairBid) { "$tag Mediation onUnavailable placementId: $placementId already registered" }
            listener.onUnavailable(FairBidResult.Error(placementId, Reason.ALREADY_USED))
            return
        }
        XMediatorLogger.info(Category.fairBid) { "$tag Register mediation listener placementId: $placementId" }
        mediationListeners[placementId] = WeakReference(listener)
    }

    /**
     * Returns true only when an entry exists and its referent has not been collected; an entry
     * whose weak reference was cleared counts as not registered.
     */
    override fun isAlreadyRegistered(placementId: String): Boolean {
        return mediationListeners[placementId]?.get() != null
    }

    override fun unregisterMediationListener(placementId: String) {
        XMediatorLogger.info(Category.fairBid) { "$tag Unregister mediation listener placementId: $placementId" }
        // remove returns null only when no entry existed, which triggers the extra "not found"
        // log; an entry whose reference was already cleared still counts as found.
        mediationListeners.remove(placementId)?.let {
            // successful
        } ?: XMediatorLogger.info(Category.fairBid) { "$tag Unregister mediation listener not found placementId: $placementId" }
    }

    override fun unregisterBiddingListener(placementId: String) {
        XMediatorLogger.info(Category.fairBid) { "$tag Unregister bidding listener placementId: $placementId" }
        // Unlike the mediation variant, a missing entry produces no extra log line.
        biddingListeners.remove(placementId)
    }

    internal fun doOnShowFailure(placementId: String, impressionData: ImpressionData) {
        XMediatorLogger.info(Category.fairBid) { "$tag doOnShowFailure placementId: $placementId impressionData: $impressionData" }
        // The error always carries Reason.OTHER, and impressionData only appears in the log above.
        mediationListeners[placementId]?.get()?.let {
            it.onShowFailure(FairBidResult.Error(placementId, Reason.OTHER))
        }
    }

    internal fun doOnShow(placementId: String, impressionData: ImpressionData) {
        // The result is built before the lookup, so its internal impression id is logged even when
        // no mediation listener is registered.
        val result = impressionData.toSuccessResult(placementId)
        XMediatorLogger.info(Category.fairBid) {
            "$tag doOnShow placementId: $placementId " +
                "| x3m_impression_id: ${result.internalImpressionId} " +
                "| impressionData: $impressionData"
        }
        mediationListeners[placementId]?.get()?.apply {
            onShow(result)
        }
    }

    internal fun doOnHide(placementId: String) {
        XMediatorLogger.info(Category.fairBid) { "$tag doOnHide placementId: $placementId" }
        mediationListeners[placementId]?.get()?.apply {
            onHide(placementId)
        }
    }

    internal fun doOnClick(placementId: String) {
        XMediatorLogger.info(Category.fairBid) { "$tag doOnClick placementId: $placementId" }
        mediationListeners[placementId]?.get()?.apply {
            onClick(placementId)
        }
    }

    internal fun doOnUnavailable(placementId: String) {
        XMediatorLogger.info(Category.fairBid) { "$tag doOnUnavailable placementId: $placementId" }

        // Both listeners are notified with Reason.OTHER, the mediation listener first.
        mediationListeners[placementId]?.get()?.apply {
            onUnavailable(FairBidResult.Error(placementId, Reason.OTHER))
        }
        biddingListeners[placementId]?.get()?.apply {
            onUnavailable(FairBidResult.Error(placementId, Reason.OTHER))
        }
    }

    internal fun doOnAvailable(placementId: String, impressionData: ImpressionData) {
        XMediatorLogger.info(Category.fairBid) { "$tag doOnAvailable placementId: $placementId impressionData: $impressionData" }

        mediationListeners[placementId]?.get()?.apply {
            onAvailable(impressionData.toSuccessResult(placementId))
        }

        // A live mediation listener takes precedence. For placement "p1" with both listeners
        // registered, mediation gets onAvailable and bidding gets onUnavailable with ALREADY_USED.
        // With only a bidding listener, the bidding listener gets onAvailable.
        if (isAlreadyRegistered(placementId)) {
            biddingListeners[placementId]?.get()?.apply {
                onUnavailable(FairBidResult.Error(placementId, Reason.ALREADY_USED))
            }
        } else {
            biddingListeners[placementId]?.get()?.apply {
                onAvailable(impressionData.toSuccessResult(placementId))
            }
        }
    }

    internal fun doOnCompletion(placementId: String, userRewarded: Boolean) {
        XMediatorLogger.info(Category.fairBid) { "$tag doOnCompletion placementId: $placementId userRewarded: $userRewarded" }
        // A completion without a reward produces no callback at all; hiding is reported separately
        // through doOnHide.
        if (userRewarded) {
            mediationListeners[placementId]?.get()?.apply {
                onEarnReward(placementId)
            }
        }
    }
}
