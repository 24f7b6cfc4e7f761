/*
 * Singleton no-argument function returning the same start message text as EcpmCalculatorBClosure3.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

internal object EcpmCalculatorCClosure3 : () -> String {

    val startMessage: String
        get() = "Starting calculation of ecpm:"

    override fun invoke(): String = startMessage
}
