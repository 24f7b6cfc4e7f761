/*
 * Returns the fixed text "onAdImpression" every time it is invoked.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

internal object GoogleAdsInterstitialBiddableAdShowCallbackClosure1x4 : () -> String {
    override fun invoke(): String = "onAdImpression"
}
