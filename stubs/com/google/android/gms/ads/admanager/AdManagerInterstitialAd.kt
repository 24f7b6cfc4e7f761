// Stand-in for com.google.android.gms.ads.admanager.AdManagerInterstitialAd (Google Mobile Ads v20+), which no
// registry serves. See InterstitialAd.
package com.google.android.gms.ads.admanager

import android.content.Context
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.requestAd

class AdManagerInterstitialAd private constructor(adUnitId: String, responseInfo: ResponseInfo) :
    InterstitialAd(adUnitId, responseInfo) {

    companion object {
        /**
         * Any non-blank id loads offline; the real SDK can report no fill.
         */
        fun load(context: Context, adUnitId: String, adRequest: AdManagerAdRequest, loadCallback: AdManagerInterstitialAdLoadCallback) =
            requestAd(adUnitId, adRequest, loadCallback::onAdFailedToLoad) {
                loadCallback.onAdLoaded(AdManagerInterstitialAd(adUnitId, it))
            }
    }
}
