/*
 * A function object that returns the fixed text "onAdClosed" whenever it is called.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

internal object GoogleAdsBannerBiddableAdCreateAdListenerClosure1x1 : () -> String {
    override fun invoke() = "onAdClosed"
}
