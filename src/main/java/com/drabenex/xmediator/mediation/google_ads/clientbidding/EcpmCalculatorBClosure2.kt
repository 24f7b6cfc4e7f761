/*
 * Supplies, as a no-argument function, a message for a failed ecpm estimate on a rewarded ad.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

import com.google.android.gms.ads.rewarded.RewardedAd

internal class EcpmCalculatorBClosure2(
    private val rewardedAd: RewardedAd,
    private val error: Exception
) : () -> String {

    /**
     * Rebuilt on each read; a null exception message appears as the text null.
     */
    val rewardedErrorMessage: String
        get() = "Could not estimate ecpm. Rewarded class is: ${rewardedAd.javaClass.name}. Error: ${error.message}"

    override fun invoke(): String = rewardedErrorMessage
}
