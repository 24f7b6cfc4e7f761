/*
 * Adapts an AppLovinAdView to the mediation BannerAdapter contract. load() builds the view with
 * the mapped size and zone, attaches load, event and click listeners, requests an ad, and
 * publishes the view at once. Load results go to loadListener, carrying the ad id number on
 * success or the numeric error code on failure. Fullscreen open and close, display failures and
 * clicks go to showListener. Display failures are also logged under the AppLovin category.
 * destroy() hands teardown to the SDK view.
 */
package com.drabenex.xmediator.mediation.applovin

import android.content.Context
import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.utils.appLovin

internal class AppLovinBannerAdapter(
    private val appLovinSdk: AppLovinSdk,
    private val loadParams: AppLovinLoadParams,
    private val context: Context,
    private val bannerSize: BannerSize
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    override var networkImpressionAware: Boolean = false

    private var appLovinAdView: AppLovinAdView? = null

    private val appLovinLoadListener = object : AppLovinAdLoadListener {
        override fun adReceived(ad: AppLovinAd) {
            // The numeric ad id is converted to a string and reported with the load.
            loadListener?.onLoaded(ad.adIdNumber.toString())
        }

        override fun failedToReceiveAd(errorCode: Int) {
            // The SDK's integer code is forwarded as adapterCode.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adapterCode = errorCode))
        }
    }

    private val appLovinEventListener = object : AppLovinAdViewEventListener {
        override fun adOpenedFullscreen(ad: AppLovinAd, adView: AppLovinAdView) {
            showListener?.onShowed()
        }

        override fun adClosedFullscreen(ad: AppLovinAd, adView: AppLovinAdView) {
            showListener?.onDismissed()
        }

        override fun adFailedToDisplay(
            ad: AppLovinAd,
            adView: AppLovinAdView,
            code: AppLovinAdViewDisplayErrorCode
        ) {
            // The show error carries no SDK detail; the display error code appears only in the
            // warning log.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed())
            XMediatorLogger.warning(Category.appLovin) { "Banner failed to display: $code" }
        }

        // Leaving the application is not forwarded to showListener.
        override fun adLeftApplication(ad: AppLovinAd, adView: AppLovinAdView) {}
    }

    private val appLovinClickListener = AppLovinAdClickListener {
        showListener?.onClicked()
    }

    override fun load() {
        // generateViewId gives the view an id that will not clash with resource-generated ids.
        appLovinAdView = AppLovinAdView(appLovinSdk, getBannerSize(), loadParams.zoneId, context).apply {
            id = View.generateViewId()
            // All listeners are attached inside apply, before loadNextAd, so no callback from the
            // request is missed.
            setAdLoadListener(appLovinLoadListener)
            setAdViewEventListener(appLovinEventListener)
            setAdClickListener(appLovinClickListener)
        }
        appLovinAdView?.loadNextAd()
        // The view is exposed right after the request, before adReceived, unlike the AdView
        // adapter.
        view = appLovinAdView
    }

    /**
     * Uses equality matching: Tablet gives LEADER, Mrec gives MREC, and Phone or any other size
     * gives BANNER.
     */
    private fun getBannerSize(): AppLovinAdSize =
        when (bannerSize) {
            BannerSize.Phone -> AppLovinAdSize.BANNER
            BannerSize.Tablet -> AppLovinAdSize.LEADER
            BannerSize.Mrec -> AppLovinAdSize.MREC
            else -> AppLovinAdSize.BANNER
        }

    override fun destroy() {
        // Only the SDK view is destroyed; the view and appLovinAdView fields keep their
        // references.
        appLovinAdView?.destroy()
    }
}
