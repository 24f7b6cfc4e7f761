/*
 * Wraps a Tappx SDK banner behind the mediation BannerAdapter contract. load builds a new SDK
 * banner from the stored app key, mapped size and request, and keeps it in tappxBanner. The SDK
 * then reports back through the private listener, which publishes the loaded banner as view and
 * forwards load, failure and click events to loadListener and showListener. Both listeners are
 * assigned from outside and are read only when a callback fires, so they must be set before load
 * to receive its result. destroy releases the stored SDK banner.
 */
package com.drabenex.xmediator.mediation.tappx.mediation

import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.tappx.entities.TappxLoadParams
import com.drabenex.xmediator.mediation.tappx.entities.toAdRequest
import com.drabenex.xmediator.mediation.tappx.utils.tappx
import com.drabenex.xmediator.mediation.tappx.utils.short
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxBanner
import com.tappx.sdk.android.TappxBannerListener
import java.util.UUID

class TappxBannerAdapter(
    private val loadParams: TappxLoadParams,
    private val bannerSize: BannerSize,
    private val applicationContext: Context
) : BannerAdapter {

    private var tappxBanner: TappxBanner? = null

    /**
     * Prefix for every log line, with a per-instance suffix derived from a random UUID so separate
     * banners can be told apart in the logs.
     */
    internal val tag = "Banner |${UUID.randomUUID().short()}|"

    override var loadListener: LoadableListener? = null

    override var showListener: AdapterShowListener? = null

    override var view: View? = null

    override var networkImpressionAware = false

    override fun load() {
        XMediatorLogger.info(Category.tappx) { "$tag: load" }

        // The listener and size are configured before loadAd, so the request uses the mapped size
        // and its callbacks reach this adapter.
        TappxBanner(applicationContext, loadParams.appKey).apply {
            setListener(listener)
            setAdSize(bannerSize.toAdSize())
            loadAd(loadParams.toAdRequest())
        }.let {
            tappxBanner = it
        }
    }

    /**
     * Property initializers run during construction, so this listener already exists by the time
     * load can be called, even though it is declared below load.
     */
    private val listener = object : TappxBannerListener {
        override fun onBannerLoaded(bannerView: TappxBanner) {

            // The SDK banner can auto-refresh itself, so it is disabled here.
            bannerView.setEnableAutoRefresh(false)

            XMediatorLogger.info(Category.tappx) { "$tag: onLoad" }
            // view is assigned before onLoaded so the load listener can read the banner as soon as
            // it is notified.
            view = bannerView
            loadListener?.onLoaded()
        }

        override fun onBannerLoadFailed(view: TappxBanner?, error: TappxAdError) {
            XMediatorLogger.info(Category.tappx) { "$tag: onFailedToLoad $error" }
            // The SDK error enum's ordinal becomes the numeric code and its name the message.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.ordinal, error.name))
        }

        override fun onBannerClicked(view: TappxBanner) {
            XMediatorLogger.info(Category.tappx) { "$tag: onClicked" }
            showListener?.onClicked()
        }

        override fun onBannerExpanded(view: TappxBanner?) {
            XMediatorLogger.info(Category.tappx) { "$tag: onBannerExpanded" }
            //not tracked
        }

        override fun onBannerCollapsed(view: TappxBanner?) {
            XMediatorLogger.info(Category.tappx) { "$tag: onBannerCollapsed" }
            //not tracked
        }
    }

    override fun destroy() {
        XMediatorLogger.info(Category.tappx) { "$tag: onDestroy" }
        // The reference is cleared after releasing, so a second destroy call finds null and does
        // nothing.
        tappxBanner?.destroy()
        tappxBanner = null
    }

    /**
     * Maps the mediation size to an SDK size. For example, Mrec gives 300x250 and Tablet gives
     * 728x90; Phone and any other value give 320x50.
     */
    private fun BannerSize.toAdSize(): TappxBanner.AdSize {
        return when(this) {
            BannerSize.Phone -> TappxBanner.AdSize.BANNER_320x50
            BannerSize.Mrec -> TappxBanner.AdSize.BANNER_300x250
            BannerSize.Tablet -> TappxBanner.AdSize.BANNER_728x90
            else -> TappxBanner.AdSize.BANNER_320x50
        }
    }
}
