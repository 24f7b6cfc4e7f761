/*
 * Supplies, as a no-argument function, a message with the calculated ecpm and the elapsed
 * milliseconds.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

import com.drabenex.xmediator.mediation.google_ads.clientbidding.ecpm.CalculatedEcpm
import java.util.concurrent.atomic.AtomicReference

internal class EcpmCalculatorCClosure(
    private val ecpmRef: AtomicReference<CalculatedEcpm?>,
    private val durationMs: Long
) : () -> String {

    /**
     * Reads the reference on each call, so a value set after construction still appears.
     */
    val resultMessage: String
        get() = "Ecpm is: ${ecpmRef.get()}. Operation took $durationMs ms."

    override fun invoke(): String = resultMessage
}
