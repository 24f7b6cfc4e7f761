/*
 * A function object that returns the fixed text "onAdOpened" whenever it is called.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

internal object GoogleAdsBannerBiddableAdCreateAdListenerClosure1x4 : () -> String {
    override fun invoke() = "onAdOpened"
}
