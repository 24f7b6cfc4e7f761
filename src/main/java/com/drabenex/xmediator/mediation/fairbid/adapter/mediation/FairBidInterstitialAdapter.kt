/*
 * Connects FairBid interstitials to the mediation InterstitialAdapter contract. onLoad registers a
 * listener with InterstitialManager unless the placement already has one. It then either reports
 * the current availability right away (v2) or calls Interstitial.request and waits for the
 * listener's callbacks. onAvailable stores custom parameters built from the result and xifa in
 * customParams, and onShowed passes them to Interstitial.show. Show events from the listener are
 * forwarded to showListener, and onDestroy unregisters only if this adapter did the registering.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter.mediation

import android.app.Activity

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.adapter.InterstitialManager
import com.drabenex.xmediator.mediation.fairbid.domain.contract.FairBidCustomListener
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidLoadParams
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidResult
import com.drabenex.xmediator.mediation.fairbid.domain.entities.Reason
import com.drabenex.xmediator.mediation.fairbid.domain.entities.toCustomParams
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.fyber.fairbid.ads.Interstitial
import com.fyber.fairbid.ads.ShowOptions

internal class FairBidInterstitialAdapter(
    private val loadParams: FairBidLoadParams,
    internal val xifa: String
) : InterstitialAdapter() {

    private var isRegistered: Boolean = false
    internal val placementId = loadParams.placementId
    internal val tag: String = "Interstitial"
    /**
     * Written by onAvailable and read by onShowed. putAll overwrites matching keys and keeps the
     * others. The map stays empty if onAvailable never ran, and the v2 load path does not add to
     * it itself.
     */
    private val customParams = mutableMapOf<String, String>()

    private val listener = object : FairBidCustomListener {
        override fun onAvailable(fairBidResult: FairBidResult.Success) {
            customParams.putAll(fairBidResult.toCustomParams(xifa))
            loadListener?.onLoaded()
        }

        override fun onUnavailable(fairBidResult: FairBidResult.Error) {
            // No reason is passed here, while show failures carry the lowercased reason.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed()
            )
        }

        override fun onClick(placementId: String) {
            showListener?.onClicked()
        }

        override fun onShow(fairBidResult: FairBidResult.Success) {
            XMediatorLogger.info(Category.fairBid) { "$tag onShow placementId: $placementId with xifa -> $xifa" }
            showListener?.onShowed()
        }

        override fun onHide(placementId: String) {
            showListener?.onDismissed()
        }

        override fun onShowFailure(fairBidResult: FairBidResult.Error) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = fairBidResult.reason.name.lowercase()))
        }
    }

    override fun isReady(): Boolean {
        // Readiness comes from the SDK's current availability, not from any state kept by this
        // adapter.
        return Interstitial.isAvailable(placementId)
    }

    override fun onLoad() {
        XMediatorLogger.info(Category.fairBid) { "$tag Requesting $placementId" }
        if (InterstitialManager.isAlreadyRegistered(placementId)) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = Reason.ALREADY_USED.name.lowercase()))
        } else {
            // The flag is set before branching, so onDestroy still unregisters when the v2 path
            // reports a failure immediately.
            isRegistered = true
            InterstitialManager.registerMediationListener(placementId, listener)
            // v2 issues no request and answers synchronously from Interstitial.isAvailable.
            if (loadParams.isFairBidV2) {
                if (Interstitial.isAvailable(placementId)) {
                    loadListener?.onLoaded()
                    XMediatorLogger.info(Category.fairBid) { "$tag onLoaded isAvailable $placementId v2" }
                } else {
                    loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed())
                    XMediatorLogger.info(Category.fairBid) { "$tag onFailedToLoad isNotAvailable $placementId v2" }
                }
            } else {
                // The v1 result arrives later through the listener's onAvailable or onUnavailable.
                Interstitial.request(placementId)
            }
        }
    }

    override fun onShowed(activity: Activity) {
        // Whatever customParams holds at show time is passed as the show's custom parameters.
        Interstitial.show(placementId, ShowOptions().apply {
            customParameters = customParams
        }, activity)
    }

    override fun onDestroy() {
        XMediatorLogger.info(Category.fairBid) { "$tag onDestroy placementId: $placementId" }
        // Skipped for adapters that were refused as already registered, so the listener of the
        // adapter that owns the placement stays in place.
        if (isRegistered) {
            InterstitialManager.unregisterMediationListener(placementId)
        }
    }
}
