// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd (Google Mobile Ads v20+), which no registry
// serves. load() works as described in AdLoading.kt, show() as in FullScreenPresenter.kt.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.FullScreenPresenter
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.requestAd

open class InterstitialAd internal constructor(adUnitId: String, val responseInfo: ResponseInfo) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private val presenter = FullScreenPresenter(adUnitId) { fullScreenContentCallback }

    @JvmName("getResponseInfoFunction")
    fun getResponseInfo(): ResponseInfo = responseInfo

    fun show(activity: Activity) = presenter.show(activity) {}

    companion object {
        /**
         * Any non-blank ad unit id loads offline, whereas Google Mobile Ads can fail for lack of
         * fill.
         */
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: InterstitialAdLoadCallback) =
            requestAd(adUnitId, adRequest, loadCallback::onAdFailedToLoad) {
                loadCallback.onAdLoaded(InterstitialAd(adUnitId, it))
            }
    }
}
