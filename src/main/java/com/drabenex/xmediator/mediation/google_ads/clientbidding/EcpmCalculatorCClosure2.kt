/*
 * Supplies, as a no-argument function, a message for a failed ecpm estimate on a banner view.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

import com.google.android.gms.ads.AdView

internal class EcpmCalculatorCClosure2(
    private val adView: AdView?,
    private val error: Exception
) : () -> String {

    /**
     * With a null view, the safe calls make the class name appear as null.
     */
    val bannerErrorMessage: String
        get() = "Could not estimate ecpm. Banner class is: ${adView?.javaClass?.name}. Error: ${error.message}"

    override fun invoke(): String = bannerErrorMessage
}
