/*
 * A function object that builds the load-failure message from the stored LoadAdError and the ad's
 * loadParams, only when it is called.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

import com.drabenex.xmediator.mediation.google_ads.utils.buildAdFailedToLoadMessage
import com.google.android.gms.ads.LoadAdError

internal class GoogleAdsBannerBiddableAdCreateAdListenerClosure1x2(
    private val loadAdError: LoadAdError,
    private val ad: GoogleAdsBannerBiddableAd
) : () -> String {
    override fun invoke(): String = buildAdFailedToLoadMessage(loadAdError, ad.loadParams)
}
