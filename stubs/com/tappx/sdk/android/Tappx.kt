// Stand-in for the Tappx SDK (com.tappx.sdk.android), which no registry serves: the members mediation/tappx calls.
// A load with a usable app key (not blank) renders a creative described by its AdRequest; a blank key fails
// with DEVELOPER_ERROR. Full-screen ads show over the resumed activity (see standin.ads). The creative is
// personalised unless the privacy SharedPreferences "tappx_privacy" deny it (has_user_consent false, do_not_sell or
// is_child_directed true).
package com.tappx.sdk.android

import android.content.Context
import android.widget.FrameLayout
import standin.ads.currentActivity
import standin.ads.fullScreenAd
import standin.ads.onMain
import standin.ads.renderBanner
import standin.ads.showFullScreen

class AdRequest {
    private var test = false
    private var type: String? = null
    private var endpoint: String? = null

    fun useTestAds(test: Boolean) = apply { this.test = test }

    fun sdkType(type: String) = apply { this.type = type }

    fun setEndpoint(endpoint: String?) = apply { this.endpoint = endpoint }

    internal fun describe(context: Context): String {
        val privacy = context.getSharedPreferences("tappx_privacy", Context.MODE_PRIVATE)
        val personalised = privacy.getBoolean("has_user_consent", true) &&
            !privacy.getBoolean("do_not_sell", false) && !privacy.getBoolean("is_child_directed", false)
        val ad = if (personalised) "personalised" else "non-personalised"
        return listOfNotNull("Tappx", if (test) "test" else null, ad, "ad", type, endpoint).joinToString(" ")
    }
}

enum class TappxAdError { DEVELOPER_ERROR }

interface TappxBannerListener {
    fun onBannerLoaded(banner: TappxBanner)
    fun onBannerLoadFailed(banner: TappxBanner?, error: TappxAdError)
    fun onBannerClicked(banner: TappxBanner)
    fun onBannerExpanded(banner: TappxBanner?)
    fun onBannerCollapsed(banner: TappxBanner?)
}

class TappxBanner(context: Context, private val appKey: String) : FrameLayout(context) {
    enum class AdSize(internal val width: Int, internal val height: Int) {
        BANNER_320x50(320, 50), BANNER_300x250(300, 250), BANNER_728x90(728, 90)
    }

    private var listener: TappxBannerListener? = null
    private var adSize = AdSize.BANNER_320x50

    fun setListener(listener: TappxBannerListener?) {
        this.listener = listener
    }

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
    }

    // One creative per loadAd here: there is no refresh to turn on or off.
    fun setEnableAutoRefresh(enabled: Boolean) = Unit

    fun loadAd(request: AdRequest) = onMain {
        val listener = listener ?: return@onMain
        if (appKey.isBlank()) return@onMain listener.onBannerLoadFailed(this, TappxAdError.DEVELOPER_ERROR)
        renderBanner(this, request.describe(context), adSize.width, adSize.height) { this.listener?.onBannerClicked(this) }
        listener.onBannerLoaded(this)
    }

    fun destroy() {
        listener = null
        removeAllViews()
    }
}

interface TappxInterstitialListener {
    fun onInterstitialLoaded(interstitial: TappxInterstitial)
    fun onInterstitialLoadFailed(interstitial: TappxInterstitial, error: TappxAdError)
    fun onInterstitialShown(interstitial: TappxInterstitial)
    fun onInterstitialClicked(interstitial: TappxInterstitial)
    fun onInterstitialDismissed(interstitial: TappxInterstitial)
}

class TappxInterstitial(private val context: Context, private val appKey: String) {
    private var listener: TappxInterstitialListener? = null
    private var label: String? = null

    var isReady = false
        private set

    // Ads here never show by themselves: show() does it.
    fun setAutoShowWhenReady(autoShow: Boolean) = Unit

    fun setListener(listener: TappxInterstitialListener?) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) = onMain {
        val listener = listener ?: return@onMain
        if (appKey.isBlank()) return@onMain listener.onInterstitialLoadFailed(this, TappxAdError.DEVELOPER_ERROR)
        label = request.describe(context)
        isReady = true
        listener.onInterstitialLoaded(this)
    }

    /** Throws IllegalStateException when not ready (not loaded, or already shown) or no activity is resumed. */
    fun show() {
        val activity = currentActivity()
        val label = label
        if (!isReady || label == null || activity == null) throw IllegalStateException("Tappx interstitial not ready to show")
        isReady = false
        activity.showFullScreen(fullScreenAd(activity, label, { listener?.onInterstitialClicked(this) }) {
            listener?.onInterstitialDismissed(this)
        })
        listener?.onInterstitialShown(this)
    }

    fun destroy() {
        listener = null
        isReady = false
    }
}

interface TappxRewardedVideoListener {
    fun onRewardedVideoLoaded(video: TappxRewardedVideo)
    fun onRewardedVideoLoadFailed(video: TappxRewardedVideo, error: TappxAdError)
    fun onRewardedVideoPlaybackFailed(video: TappxRewardedVideo)
    fun onRewardedVideoStart(video: TappxRewardedVideo)
    fun onRewardedVideoClicked(video: TappxRewardedVideo)
    fun onRewardedVideoClosed(video: TappxRewardedVideo)
    fun onRewardedVideoCompleted(video: TappxRewardedVideo?)
}

class TappxRewardedVideo(private val context: Context, private val appKey: String) {
    private var listener: TappxRewardedVideoListener? = null
    private var label: String? = null

    var isReady = false
        private set

    // Ads here never show by themselves: show() does it.
    fun setAutoShowWhenReady(autoShow: Boolean) = Unit

    fun setListener(listener: TappxRewardedVideoListener?) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) = onMain {
        val listener = listener ?: return@onMain
        if (appKey.isBlank()) return@onMain listener.onRewardedVideoLoadFailed(this, TappxAdError.DEVELOPER_ERROR)
        label = request.describe(context)
        isReady = true
        listener.onRewardedVideoLoaded(this)
    }

    /** Reports onRewardedVideoPlaybackFailed when not ready (not loaded, or already shown) or no activity is resumed. */
    fun show() {
        val activity = currentActivity()
        val label = label
        if (!isReady || label == null || activity == null) return listener?.onRewardedVideoPlaybackFailed(this) ?: Unit
        isReady = false
        activity.showFullScreen(fullScreenAd(activity, label, { listener?.onRewardedVideoClicked(this) }) {
            listener?.onRewardedVideoCompleted(this)
            listener?.onRewardedVideoClosed(this)
        })
        listener?.onRewardedVideoStart(this)
    }

    fun destroy() {
        listener = null
        isReady = false
    }
}
