/*
 * Loads and shows AppLovin interstitials for one zone, keeping received ads in a store that the
 * companion object shares across every instance of this class. onLoad first calls setInUse for the
 * zone, and only when that returns true does performLoad either report an ad already stored or ask
 * the SDK ad service for the next one. LoadListener stores each received ad before reporting
 * onLoaded. onShowed takes the stored ad out with dequeueAd and displays it in a dialog whose
 * PresentListener forwards display, click and hide events to showListener, and onDestroy calls
 * setNotInUse only if this instance's claim succeeded.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.content.Context
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.mediation.applovin.utils.PreloadedAds
import java.lang.ref.WeakReference

class AppLovinInterstitialAdapter(
    private val applicationContext: Context,
    private val appLovinSdk: AppLovinSdk,
    private val loadParams: AppLovinLoadParams
) : InterstitialAdapter() {

    /**
     * Remembers whether this instance's setInUse call succeeded, so onDestroy never calls
     * setNotInUse for a claim made by another instance.
     */
    private var wasAdded = false

    override fun isReady(): Boolean = preloadedAds.hasAd(loadParams.zoneId)

    override fun onLoad() {
        wasAdded = preloadedAds.setInUse(loadParams.zoneId)
        if (wasAdded) {
            performLoad()
        } else {
            // When setInUse returns false, no SDK request is made and the load fails at once with
            // ALREADY_LOADED.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "ALREADY_LOADED"))
        }
    }

    override fun onShowed(activity: Activity) {
        // If dequeueAd finds nothing for the zone, the show fails with NO_LONGER_AVAILABLE rather
        // than starting a new load.
        val ad = preloadedAds.dequeueAd(loadParams.zoneId)
        if (ad != null) {
            showAndRender(ad)
        } else {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "NO_LONGER_AVAILABLE"))
        }
    }

    private fun performLoad() {
        // An ad already in the shared store for this zone is reported as loaded without a new SDK
        // request.
        if (preloadedAds.hasAd(loadParams.zoneId)) {
            loadListener?.onLoaded()
        } else if (loadParams.zoneId.isEmpty()) {
            appLovinSdk.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, LoadListener())
        } else {
            appLovinSdk.adService.loadNextAdForZoneId(loadParams.zoneId, LoadListener())
        }
    }

    override fun onDestroy() {
        if (wasAdded) {
            preloadedAds.setNotInUse(loadParams.zoneId)
        }
    }

    private fun showAndRender(appLovinAd: AppLovinAd) {
        // The listener holds the adapter weakly, so events arriving after the adapter is collected
        // are dropped.
        val listener = PresentListener(this)
        val dialog = AppLovinInterstitialAd.create(appLovinSdk, applicationContext)
        dialog.setAdDisplayListener(listener)
        dialog.setAdClickListener(listener)
        dialog.showAndRender(appLovinAd)
    }

    class PresentListener(adapter: AppLovinInterstitialAdapter) : AppLovinAdDisplayListener, AppLovinAdClickListener {

        private val weakAdapter: WeakReference<AppLovinInterstitialAdapter?> = WeakReference(adapter)

        private fun getAdapter(): AppLovinInterstitialAdapter? = weakAdapter.get()

        override fun adClicked(ad: AppLovinAd?) {
            getAdapter()?.showListener?.onClicked()
        }

        override fun adDisplayed(ad: AppLovinAd) {
            getAdapter()?.showListener?.onShowed()
        }

        override fun adHidden(ad: AppLovinAd) {
            getAdapter()?.showListener?.onDismissed()
        }
    }

    inner class LoadListener : AppLovinAdLoadListener {
        override fun adReceived(appLovinAd: AppLovinAd) {
            // The ad is stored before the listener is told, so it is already in place for the
            // dequeueAd call in onShowed.
            preloadedAds.enqueueAd(loadParams.zoneId, appLovinAd)

            loadListener?.onLoaded()
        }

        override fun failedToReceiveAd(errorCode: Int) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode))
        }
    }

    companion object {
        /**
         * Shared by every instance of this class, but separate from the store in
         * AppLovinRewardedAdapter.
         */
        private val preloadedAds = PreloadedAds()
    }
}
