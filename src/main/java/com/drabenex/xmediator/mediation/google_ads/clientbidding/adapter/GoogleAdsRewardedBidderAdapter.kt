/*
 * Exposes an already-bid rewarded ad through the RewardedAdapter base, keeping the loaded
 * RewardedAd inside the biddable ad. It turns the SDK's full-screen and reward callbacks into
 * mediation notifications. Readiness is just whether that ad is still set: onDestroy clears it,
 * after which isReady is false and onShowed does nothing through its safe calls. onLoad checks
 * only the optional cache entry, not the ad itself, and removes the entry after reporting. A fresh
 * show callback and reward listener are built on each show and attached just before the ad is
 * presented, and every event is logged through logger.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.adapter

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleAdsRewardedBiddableAd
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsCache
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.buildOnAdFailedToShowFullScreenContentMessage
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnClickedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnDismissedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnEarnRewardOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnFailedToShowOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnNetworkImpressionOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnShowedOrLog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd

internal class GoogleAdsRewardedBidderAdapter(
    private val placementId: String,
    private val biddableAd: GoogleAdsRewardedBiddableAd,
    private val logger: GoogleLogger,
    private val cache: GoogleAdsCache<BidderAdapterResponse>? = null
) : RewardedAdapter() {

    override fun isReady(): Boolean = biddableAd.rewardedAd != null

    override fun onDestroy() {
        // The callback is detached before the ad reference is dropped, so later SDK events are no
        // longer routed to this adapter's notify helpers.
        biddableAd.rewardedAd?.fullScreenContentCallback = null
        biddableAd.rewardedAd = null
    }

    override fun onLoad() {
        // A missing cache entry means the bid was already consumed.
        if (cache != null && cache.get(placementId) == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "ALREADY_USED"))
            return
        }
        // Loading succeeds whenever the cache check passes; whether an ad is actually present is
        // left to isReady.
        loadListener?.onLoaded()
        cache?.remove(placementId)
    }

    override fun onShowed(activity: Activity) {
        // The callback has to be in place before show, so that the showed, impression and failure
        // events raised during presentation reach the mediation listeners.
        biddableAd.rewardedAd?.fullScreenContentCallback = createShowCallback()
        biddableAd.rewardedAd?.show(activity, createRewardListener())
    }

    private fun createShowCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            override fun onAdClicked() {
                logger.debug { "onAdClicked" }
                this@GoogleAdsRewardedBidderAdapter.notifyOnClickedOrLog(logger)
            }

            override fun onAdDismissedFullScreenContent() {
                logger.debug { "onAdDismissedFullScreenContent" }
                this@GoogleAdsRewardedBidderAdapter.notifyOnDismissedOrLog(logger)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Only the SDK error code is carried into ShowFailed as adapterCode; the full
                // error goes to the log.
                logger.error { buildOnAdFailedToShowFullScreenContentMessage(adError) }
                this@GoogleAdsRewardedBidderAdapter.notifyOnFailedToShowOrLog(
                    AdapterShowError.ShowFailed(adapterCode = adError.code),
                    logger
                )
            }

            override fun onAdImpression() {
                logger.debug { "onAdImpression" }
                this@GoogleAdsRewardedBidderAdapter.notifyOnNetworkImpressionOrLog(logger)
            }

            override fun onAdShowedFullScreenContent() {
                logger.debug { "onAdShowedFullScreenContent" }
                this@GoogleAdsRewardedBidderAdapter.notifyOnShowedOrLog(logger)
            }
        }
    }

    private fun createRewardListener(): OnUserEarnedRewardListener {
        // Each reward grant from the SDK is routed through notifyOnRewardEarned, which logs it and
        // raises the earn-reward notification.
        return OnUserEarnedRewardListener { notifyOnRewardEarned(it) }
    }

    private fun notifyOnRewardEarned(item: RewardItem) {
        logger.debug { "onUserEarnedReward" }
        notifyOnEarnRewardOrLog(logger)
    }
}
