/*
 * Forwards FairBid SDK rewarded-ad events to the shared AdManager handlers. init() must run first,
 * because it installs the listener on the SDK's static Rewarded entry point. After that, each SDK
 * callback for a placement goes to the matching doOn* method. onAvailable also reads the
 * placement's impression data from the SDK before forwarding. onRequestStart is only logged.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Rewarded
import com.fyber.fairbid.ads.rewarded.RewardedListener

open class RewardedManagerImp : AdManager() {

    override val tag: String = "RewardedManager"

    override fun init() {
        // Until this runs, rewarded events from the SDK do not reach the doOn* handlers.
        Rewarded.setRewardedListener(rewardedListener)
    }

    private val rewardedListener = object : RewardedListener {

            override fun onRequestStart(placementId: String, requestId: String) {
                XMediatorLogger.info(Category.fairBid) {
                    "$tag onRequestStart placementId: $placementId requestId: $requestId"
                }
            }

            override fun onAvailable(placementId: String) {
                // Impression data is read from the SDK when the ad becomes available, then passed
                // along with the placement.
                doOnAvailable(placementId, Rewarded.getImpressionData(placementId))
            }

            override fun onUnavailable(placementId: String) {
                doOnUnavailable(placementId)
            }

            override fun onClick(placementId: String) {
                doOnClick(placementId)
            }

            override fun onCompletion(placementId: String, userRewarded: Boolean) {
                doOnCompletion(placementId, userRewarded)
            }

            override fun onHide(placementId: String) {
                doOnHide(placementId)
            }

            override fun onShow(placementId: String, impressionData: ImpressionData) {
                doOnShow(placementId, impressionData)
            }

            override fun onShowFailure(placementId: String, impressionData: ImpressionData) {
                doOnShowFailure(placementId, impressionData)
            }
        }
}
