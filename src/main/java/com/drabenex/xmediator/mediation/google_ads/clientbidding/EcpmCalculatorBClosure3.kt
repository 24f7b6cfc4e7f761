/*
 * Singleton no-argument function returning a fixed message announcing the start of an ecpm
 * calculation.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

internal object EcpmCalculatorBClosure3 : () -> String {

    val startMessage: String
        get() = "Starting calculation of ecpm:"

    override fun invoke(): String = startMessage
}
