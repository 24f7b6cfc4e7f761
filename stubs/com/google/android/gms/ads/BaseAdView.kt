// Stand-in for com.google.android.gms.ads.BaseAdView (Google Mobile Ads v20+), which no registry serves: the banner
// view under AdView and admanager.AdManagerAdView. A loaded banner shows a grey box of the ad size with the ad unit id;
// it reports onAdImpression once it is on a window, and a click on it reports onAdOpened then onAdClosed (there is no
// landing page to stay on). After destroy() it reports nothing more.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

open class BaseAdView internal constructor(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var responseInfo: ResponseInfo? = null
        private set
    protected var size: AdSize? = null
    private var destroyed = false
    private var impressionPending = false

    @JvmName("setAdListenerFunction")
    fun setAdListener(adListener: AdListener?) {
        this.adListener = adListener
    }

    fun loadAd(adRequest: AdRequest) {
        val adSize = size ?: return postOnMain {
            if (!destroyed) adListener?.onAdFailedToLoad(LoadAdError(ERROR_CODE_INVALID_REQUEST, "The ad size is not set."))
        }
        requestAd(adUnitId, adRequest, { if (!destroyed) adListener?.onAdFailedToLoad(it) }) { info ->
            if (destroyed) return@requestAd
            responseInfo = info
            removeAllViews()
            val density = resources.displayMetrics.density
            val content = TextView(context).apply {
                text = "Ad: $adUnitId"
                gravity = Gravity.CENTER
                setBackgroundColor(Color.LTGRAY)
                setOnClickListener {
                    adListener?.onAdOpened()
                    adListener?.onAdClosed()
                }
            }
            addView(content, LayoutParams((adSize.width * density).toInt(), (adSize.height * density).toInt()))
            impressionPending = true
            adListener?.onAdLoaded()
            if (isAttachedToWindow) reportImpression()
        }
    }

    fun destroy() {
        destroyed = true
        removeAllViews()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        reportImpression()
    }

    private fun reportImpression() {
        if (impressionPending && !destroyed) {
            impressionPending = false
            adListener?.onAdImpression()
        }
    }
}
