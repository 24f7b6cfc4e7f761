/*
 * Returns the fixed text "onAdShowedFullScreenContent" every time it is invoked.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

internal object GoogleAdsInterstitialBiddableAdShowCallbackClosure1x5 : () -> String {
    override fun invoke(): String = "onAdShowedFullScreenContent"
}
