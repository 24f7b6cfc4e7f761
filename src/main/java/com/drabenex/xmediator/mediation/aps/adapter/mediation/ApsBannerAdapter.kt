/*
 * Wraps an APS bid response as a banner ad. `load` builds a `DTBAdView` with an inner
 * `BannerListener`, fetches the ad with bid info taken from the response, and exposes the view.
 * The listener passes SDK events to whatever `loadListener` and `showListener` are set when each
 * callback fires. `destroy` only drops the references.
 */
package com.drabenex.xmediator.mediation.aps.adapter.mediation

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import com.amazon.device.ads.DTBAdBannerListener
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdView
import com.amazon.device.ads.SDKUtilities
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class ApsBannerAdapter(
    private val context: Context,
    private val dtbAdResponse: DTBAdResponse
) : BannerAdapter {

    override var view: View? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * Impressions are reported through `onImpressionFired`, which calls `onNetworkImpression`.
     */
    override var networkImpressionAware: Boolean = true

    private var adView: DTBAdView? = null
    override fun load() {
        // The listener is an inner class, so it reads the adapter's current listeners when each
        // callback arrives.
        adView = DTBAdView(context, BannerListener())
        val bidInfo = SDKUtilities.getBidInfo(dtbAdResponse)
        adView?.let {
            it.fetchAd(bidInfo)
            // The size wraps the creative, and it is set after the fetch starts.
            it.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        // `view` is set as soon as the fetch starts, before `onAdLoaded`, so it is non-null even
        // if the load later fails.
        view = adView
    }

    override fun destroy() {
        // No SDK teardown is called here; the references are just cleared.
        adView = null
        view = null
    }

    @Suppress("CallSuper")
    internal inner class BannerListener : DTBAdBannerListener {

        override fun onAdLoaded(bannerAd: View) {
            loadListener?.onLoaded()
        }

        override fun onAdFailed(bannerAd: View) {
            // The callback gives no reason, so the error code is always 0.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(0))
        }

        override fun onAdClicked(bannerAd: View) {
            showListener?.onClicked()
        }

        override fun onAdOpen(bannerAd: View) {
            showListener?.onShowed()
        }

        override fun onAdClosed(bannerAd: View) {
            showListener?.onDismissed()
        }

        override fun onImpressionFired(bannerAd: View) {
            showListener?.onNetworkImpression()
        }

        /**
         * Leaving the application is not reported to any listener.
         */
        override fun onAdLeftApplication(bannerAd: View) {

        }
    }
}
