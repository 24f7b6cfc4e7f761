/*
 * Loads and shows AppLovin incentivized ads for one zone, and grants a reward only when the reward
 * was verified and the video fully watched. onLoad first calls setInUse on a store that the
 * companion object shares across all instances. When that succeeds, performLoad creates and
 * preloads an incentivized interstitial, and LoadListener reports the outcome. onShowed shows it
 * with a fresh RewardHandler and PresentListener, and on hide the listener reports any reward
 * before the dismissal. Unlike the interstitial adapter, no ad is kept in the shared store; it
 * only receives setInUse and setNotInUse calls.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.utils.PreloadedAds
import com.drabenex.xmediator.mediation.applovin.utils.appLovin
import java.lang.ref.WeakReference

class AppLovinRewardedAdapter(
    private val appLovinSdk: AppLovinSdk,
    private val loadParams: AppLovinLoadParams
) : RewardedAdapter() {

    private var wasAdded = false
    /**
     * Set only in performLoad, so before a successful onLoad isReady is false and onShowed fails
     * with NO_LONGER_AVAILABLE.
     */
    private var rewarded: AppLovinIncentivizedInterstitial? = null

    override fun isReady(): Boolean = rewarded?.isAdReadyToDisplay ?: false

    override fun onLoad() {
        wasAdded = preloadedAds.setInUse(loadParams.zoneId)
        if (wasAdded) {
            performLoad()
        } else {
            // When setInUse returns false, nothing is created or preloaded.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "ALREADY_LOADED"))
        }
    }

    override fun onShowed(activity: Activity) {
        val rewarded = this.rewarded
        if (rewarded == null) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "NO_LONGER_AVAILABLE"))
        } else {
            // A new handler for each show keeps the flags from an earlier show from granting a
            // reward now.
            val rewardHandler = RewardHandler()
            val listener = PresentListener(this, rewardHandler)
            // The handler serves as both reward and playback listener, and PresentListener as both
            // display and click listener.
            rewarded.show(activity, rewardHandler, rewardHandler, listener, listener)
        }
    }

    private fun performLoad() {
        // An empty zone id creates the ad without a zone.
        rewarded = if (loadParams.zoneId.isEmpty()) {
            AppLovinIncentivizedInterstitial.create(appLovinSdk)
        } else {
            AppLovinIncentivizedInterstitial.create(loadParams.zoneId, appLovinSdk)
        }
        rewarded?.preload(LoadListener())
    }

    override fun onDestroy() {
        if (wasAdded) {
            preloadedAds.setNotInUse(loadParams.zoneId)
        }
    }

    class PresentListener(adapter: AppLovinRewardedAdapter, private val rewardHandler: RewardHandler) :
        AppLovinAdDisplayListener,
        AppLovinAdClickListener {

        private val weakAdapter: WeakReference<AppLovinRewardedAdapter?> = WeakReference(adapter)

        private fun getAdapter(): AppLovinRewardedAdapter? = weakAdapter.get()

        override fun adClicked(ad: AppLovinAd?) {
            getAdapter()?.showListener?.onClicked()
        }

        override fun adDisplayed(ad: AppLovinAd) {
            getAdapter()?.showListener?.onShowed()
        }

        override fun adHidden(ad: AppLovinAd) {
            // If the adapter was collected, the whole hide event is dropped, including the reward.
            val adapter = getAdapter() ?: return
            // The reward is reported before onDismissed, so it reaches the app before the
            // dismissal.
            if (rewardHandler.shouldGrantReward) {
                adapter.rewardListener?.onEarnReward()
            }
            adapter.showListener?.onDismissed()
        }
    }

    inner class LoadListener : AppLovinAdLoadListener {
        override fun adReceived(appLovinAd: AppLovinAd) {
            // Only reports; the loaded ad stays inside the incentivized interstitial object.
            loadListener?.onLoaded()
        }

        override fun failedToReceiveAd(errorCode: Int) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode))
        }
    }

    class RewardHandler : AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener {

        private var verified = false
        private var fullyWatched = false

        /**
         * Both flags must be set: a verified reward whose playback ended with fullyWatched false
         * yields false.
         */
        val shouldGrantReward: Boolean
            get() = verified && fullyWatched

        override fun videoPlaybackBegan(ad: AppLovinAd?) {
        }

        override fun videoPlaybackEnded(ad: AppLovinAd?, percentViewed: Double, fullyWatched: Boolean) {
            // Keeps the value from the latest playback end.
            this.fullyWatched = fullyWatched
        }

        override fun userRewardVerified(ad: AppLovinAd, response: Map<String, String>) {
            verified = true
        }

        /**
         * Over-quota and rejected responses leave verified false, so no reward is granted.
         */
        override fun userOverQuota(ad: AppLovinAd?, response: Map<String, String>?) {
        }

        override fun userRewardRejected(ad: AppLovinAd?, response: Map<String, String>?) {
        }

        override fun validationRequestFailed(ad: AppLovinAd?, errorCode: Int) {
            // The failure is only logged; verified stays false, so no reward follows.
            XMediatorLogger.error(Category.appLovin) { "validationRequestFailed: $errorCode" }
        }
    }

    companion object {
        private val preloadedAds = PreloadedAds()
    }
}
