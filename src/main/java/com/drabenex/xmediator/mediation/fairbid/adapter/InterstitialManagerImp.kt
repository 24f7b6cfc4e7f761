/*
 * Adapts the interstitial SDK's listener to AdManager's dispatch methods once init() has
 * registered it with Interstitial. Each SDK event maps directly to one doOn* call, and
 * request-start events are only logged.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Interstitial
import com.fyber.fairbid.ads.interstitial.InterstitialListener

/**
 * Class responsible for managing Interstitial format. Each instance has a tag that register the logs.
 * When listeners are triggered, they're distributed to the mediation listener and bidding listener.
 */
open class InterstitialManagerImp : AdManager() {

    override val tag = "InterstitialManager"

    override fun init() {
        Interstitial.setInterstitialListener(internalListener)
    }

    private val internalListener = object : InterstitialListener {
        override fun onRequestStart(placementId: String, requestId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onRequestStart placementId: $placementId requestId: $requestId" }
        }

        override fun onAvailable(placementId: String) {
            // The availability callback carries no impression data, so it is fetched from
            // Interstitial by placement id when the event arrives.
            doOnAvailable(placementId, Interstitial.getImpressionData(placementId))
        }

        override fun onUnavailable(placementId: String) {
            doOnUnavailable(placementId)
        }

        // Unlike banners, an interstitial show is reported as a show rather than as availability,
        // so only the mediation listener hears of it.
        override fun onShow(placementId: String, impressionData: ImpressionData) {
            doOnShow(placementId, impressionData)
        }

        override fun onShowFailure(placementId: String, impressionData: ImpressionData) {
            doOnShowFailure(placementId, impressionData)
        }

        override fun onHide(placementId: String) {
            doOnHide(placementId)
        }

        override fun onClick(placementId: String) {
            doOnClick(placementId)
        }
    }
}
