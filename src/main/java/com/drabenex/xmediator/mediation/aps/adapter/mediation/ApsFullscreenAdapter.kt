/*
 * Turns an APS bid response into a fullscreen ad that can grant a reward. `onLoad` gets the
 * activity from a weak reference, creates a `DTBAdInterstitial` with an inner
 * `FullscreenListener`, and fetches with bid info from the response. The listener logs each SDK
 * event with the bid id. It then passes the event to the load, show or reward listeners inherited
 * from `RewardedAdapter`. Readiness needs both an interstitial and a successful load callback, and
 * `onDestroy` drops the interstitial.
 */
package com.drabenex.xmediator.mediation.aps.adapter.mediation

import android.app.Activity
import android.view.View

import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdInterstitialListener
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.SDKUtilities
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.utils.aps

import java.lang.ref.WeakReference

internal class ApsFullscreenAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val dtbAdResponse: DTBAdResponse
) : RewardedAdapter() {

    private var adView: DTBAdInterstitial? = null
    /**
     * Set only by `onAdLoaded`, and never cleared. `isReady` pairs it with `adView`, so after
     * `onDestroy` the adapter reports not ready.
     */
    private var loaded = false

    override fun isReady(): Boolean {
        return adView != null && loaded
    }

    override fun onLoad() {
        // If the activity has been collected, load fails with `MISSING_ACTIVITY`. No interstitial
        // is created, so `isReady` stays false.
        val activity = activityWeakReference.get() ?: run {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "MISSING_ACTIVITY"))
            return
        }
        adView = DTBAdInterstitial(activity, FullscreenListener())
        // The result arrives later through `FullscreenListener`, not from this call.
        adView?.fetchAd(SDKUtilities.getBidInfo(dtbAdResponse))

    }

    override fun onShowed(activity: Activity) {
        // The activity passed here is unused; the interstitial shows with the activity it was
        // created with in `onLoad`.
        adView?.show()
    }

    override fun onDestroy() {
        adView = null
    }

    @Suppress("CallSuper")
    internal inner class FullscreenListener : DTBAdInterstitialListener {

        override fun onAdLoaded(interstitialAd: View) {
            XMediatorLogger.info(Category.aps) { "onAdLoaded bidId:${dtbAdResponse.bidId}" }
            loaded = true
            loadListener?.onLoaded()
        }

        override fun onAdFailed(interstitialAd: View) {
            XMediatorLogger.info(Category.aps) { "onAdFailed bidId:${dtbAdResponse.bidId}" }
            // `loaded` stays false, so `isReady` stays false. The callback gives no reason, so the
            // error code is 0.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(0))
        }

        override fun onAdClicked(interstitialAd: View) {
            XMediatorLogger.debug(Category.aps) { "onAdClicked bidId:${dtbAdResponse.bidId}" }
            showListener?.onClicked()
        }

        /**
         * This event is only logged and is not passed to any listener.
         */
        override fun onAdLeftApplication(interstitialAd: View) {
            XMediatorLogger.debug(Category.aps) { "onAdLeftApplication bidId:${dtbAdResponse.bidId}" }
        }

        override fun onAdOpen(interstitialAd: View) {
            XMediatorLogger.debug(Category.aps) { "onAdOpen bidId:${dtbAdResponse.bidId}" }
            showListener?.onShowed()
        }

        override fun onAdClosed(interstitialAd: View) {
            XMediatorLogger.debug(Category.aps) { "onAdClosed bidId:${dtbAdResponse.bidId}" }
            showListener?.onDismissed()
        }

        override fun onImpressionFired(interstitialAd: View) {
            XMediatorLogger.debug(Category.aps) { "onImpressionFired bidId:${dtbAdResponse.bidId}" }
            showListener?.onNetworkImpression()
        }

        /**
         * Video completion is the only event that grants the reward.
         */
        override fun onVideoCompleted(interstitialAd: View) {
            XMediatorLogger.debug(Category.aps) { "onVideoCompleted bidId:${dtbAdResponse.bidId}" }
            rewardListener?.onEarnReward()
        }
    }
}
