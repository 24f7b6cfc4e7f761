/*
 * A function object that returns the fixed text "onAdImpression" whenever it is called.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

internal object GoogleAdsBannerBiddableAdCreateAdListenerClosure1x3 : () -> String {
    override fun invoke() = "onAdImpression"
}
