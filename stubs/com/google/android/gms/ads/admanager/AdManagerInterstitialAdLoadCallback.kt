// Stand-in for com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback (Google Mobile Ads v20+),
// which no registry serves.
package com.google.android.gms.ads.admanager

import com.google.android.gms.ads.LoadAdError

abstract class AdManagerInterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {}

    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}
