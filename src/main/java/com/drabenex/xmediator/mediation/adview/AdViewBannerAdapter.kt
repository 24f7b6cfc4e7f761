/*
 * Adapts the AdView banner SDK to the mediation BannerAdapter contract. load() builds an
 * AdViewBannerManager from the app and position ids and the mapped size, then registers one
 * listener object. That listener turns SDK callbacks into calls on loadListener and showListener.
 * The banner view is published only when the SDK reports a received ad, so view stays null until
 * then.
 */
package com.drabenex.xmediator.mediation.adview

import android.content.Context
import android.view.View
import com.advg.loader.AdViewBannerManager
import com.advg.loader.loaderInterface.AdViewBannerListener
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class AdViewBannerAdapter(
    private val loadParams: AdViewLoadParams,
    private val context: Context,
    private val bannerSize: BannerSize
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    override var networkImpressionAware: Boolean = true

    /**
     * Holds -1, which load() passes to setRefreshTime.
     */
    private val notAutoRefresh = -1
    private var adViewBanner: AdViewBannerManager? = null
    /**
     * The listeners are read when each callback fires, so listeners assigned after load() still
     * receive events.
     */
    private val advListener = object : AdViewBannerListener {
        override fun onAdReceived() {
            // This is the only place view becomes non-null; it is taken from the current manager's
            // layout, so it is null if destroy() already cleared adViewBanner.
            view = adViewBanner?.adViewLayout
            loadListener?.onLoaded()
        }

        override fun onAdFailedReceived(error: String) {
            // The SDK's error text is passed through unchanged as the failure reason.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = error))
        }

        override fun onAdDisplayed() {
            showListener?.onShowed()
        }

        override fun onAdReady() {
        }

        override fun onAdClicked() {
            showListener?.onClicked()
        }

        override fun onAdClosed() {
            showListener?.onDismissed()
        }
    }

    override fun load() {
        // Each call builds a fresh manager and replaces any previous reference.
        adViewBanner = AdViewBannerManager(
            context,
            loadParams.appId,
            loadParams.posId,
            bannerSize.toAdSize(),
            false,
        )
        // The listener is attached after construction, together with the refresh time and the log
        // flag from the load params.
        adViewBanner?.setOnAdViewListener(advListener)
        adViewBanner?.setRefreshTime(notAutoRefresh)
        adViewBanner?.setLog(loadParams.verbose)
    }

    override fun destroy() {
        // Only drops the adapter's own references; no teardown call is made on the manager here.
        view = null
        adViewBanner = null
    }
}

/**
 * Uses type checks with a fallback: Tablet gives BANNER_728X90, Mrec gives BANNER_MREC, and Phone
 * or any other size gives BANNER_AUTO_FILL.
 */
internal fun BannerSize.toAdSize() =
    when (this) {
        is BannerSize.Phone -> AdViewBannerManager.BANNER_AUTO_FILL
        is BannerSize.Tablet -> AdViewBannerManager.BANNER_728X90
        is BannerSize.Mrec -> AdViewBannerManager.BANNER_MREC
        else -> AdViewBannerManager.BANNER_AUTO_FILL
    }
