// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads v20+), which no registry serves.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdClosed() {}

    open fun onAdFailedToLoad(adError: LoadAdError) {}

    open fun onAdImpression() {}

    open fun onAdLoaded() {}

    open fun onAdOpened() {}
}
