/*
 * Adapts a HyprMX banner view to the mediation BannerAdapter contract. load creates the view for
 * the held activity and attaches one listener that forwards HyprMX callbacks to the current load
 * and show listeners. It also exposes the view, and destroy releases it. Listeners may be set or
 * replaced at any time before callbacks arrive, since each callback reads its field when it fires.
 */
package com.drabenex.xmediator.mediation.hyprmx

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.hyprmx.android.sdk.banner.HyprMXBannerListener
import com.hyprmx.android.sdk.banner.HyprMXBannerSize
import com.hyprmx.android.sdk.banner.HyprMXBannerView
import com.hyprmx.android.sdk.core.HyprMXErrors
import java.lang.ref.WeakReference

internal class HyprMXBannerAdapter(
    private val params: HyprMXLoadParams,
    private val context: WeakReference<Activity>,
    private val bannerSize: BannerSize
) : BannerAdapter {
    /**
     * Kept so destroy can release the view.
     */
    private var hyprMXBannerView: HyprMXBannerView? = null
    override var networkImpressionAware: Boolean = false
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null

    private val bannerListener = object : HyprMXBannerListener {

        override fun onAdClicked(ad: HyprMXBannerView) {
            showListener?.onClicked()
        }

        override fun onAdClosed(ad: HyprMXBannerView) {
            showListener?.onDismissed()
        }

        // The HyprMX error's name is passed on as the failure's error name.
        override fun onAdFailedToLoad(ad: HyprMXBannerView, error: HyprMXErrors) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = error.name))
        }

        override fun onAdLeftApplication(ad: HyprMXBannerView) = Unit

        override fun onAdLoaded(ad: HyprMXBannerView) {
            loadListener?.onLoaded()
        }

        override fun onAdOpened(ad: HyprMXBannerView) {
            showListener?.onShowed()
        }

    }

    override fun load() {
        // If the activity has been collected, no view is created and the load listener gets a
        // MISSING_ACTIVITY failure.
        context.get()?.let {
            HyprMXBannerView(it, placementName = params.placementId, bannerSize = getBannerSize()).let { ad ->
                ad.setListener(bannerListener)
                // The view is exposed before loading starts, so it stays set even if loading then
                // fails.
                view = ad
                ad.loadAd()
                hyprMXBannerView = ad
            }
        } ?: loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "MISSING_ACTIVITY"))
    }

    /**
     * Phone, Tablet and Mrec map to banner, leaderboard and medium rectangle; any other size falls
     * back to the standard banner.
     */
    private fun getBannerSize() = when (bannerSize) {
        BannerSize.Phone -> HyprMXBannerSize.HyprMXAdSizeBanner
        BannerSize.Tablet -> HyprMXBannerSize.HyprMXAdSizeLeaderboard
        BannerSize.Mrec -> HyprMXBannerSize.HyprMXAdSizeMediumRectangle
        else -> HyprMXBannerSize.HyprMXAdSizeBanner
    }

    /**
     * Clears both references so a second call does nothing.
     */
    override fun destroy() {
        hyprMXBannerView?.destroy()
        hyprMXBannerView = null
        view = null
    }
}
