// Stand-in for the HyprMX SDK's banners (com.hyprmx.android.sdk.banner), which no registry serves: the members
// mediation/hyprmx calls. loadAd() renders a creative of the banner size on the main Looper for a usable
// placement name (not blank) and fails with INVALID_PLACEMENT for a blank one.
package com.hyprmx.android.sdk.banner

import android.content.Context
import android.widget.FrameLayout
import com.hyprmx.android.sdk.core.HyprMXErrors
import standin.ads.onMain
import standin.ads.renderBanner

enum class HyprMXBannerSize(internal val width: Int, internal val height: Int) {
    HyprMXAdSizeBanner(320, 50), HyprMXAdSizeMediumRectangle(300, 250), HyprMXAdSizeLeaderboard(728, 90)
}

interface HyprMXBannerListener {
    fun onAdClicked(ad: HyprMXBannerView)
    fun onAdClosed(ad: HyprMXBannerView)
    fun onAdFailedToLoad(ad: HyprMXBannerView, error: HyprMXErrors)
    fun onAdLeftApplication(ad: HyprMXBannerView)
    fun onAdLoaded(ad: HyprMXBannerView)
    fun onAdOpened(ad: HyprMXBannerView)
}

class HyprMXBannerView(
    context: Context,
    private val placementName: String,
    private val bannerSize: HyprMXBannerSize,
) : FrameLayout(context) {
    private var listener: HyprMXBannerListener? = null

    fun setListener(listener: HyprMXBannerListener?) {
        this.listener = listener
    }

    fun loadAd() = onMain {
        val listener = listener ?: return@onMain
        if (placementName.isBlank()) return@onMain listener.onAdFailedToLoad(this, HyprMXErrors.INVALID_PLACEMENT)
        renderBanner(this, "HyprMX ad $placementName", bannerSize.width, bannerSize.height) {
            this.listener?.onAdClicked(this)
        }
        listener.onAdLoaded(this)
    }

    fun destroy() {
        listener = null
        removeAllViews()
    }
}
