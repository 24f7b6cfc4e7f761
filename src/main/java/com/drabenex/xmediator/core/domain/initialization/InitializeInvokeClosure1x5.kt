/*
 * Builds text listing every network in a mediation result, each formatted by
 * Initialize.toNetworkResultMessage and embedded in list form, such as [a, b].
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.MediationResult

internal class InitializeInvokeClosure1x5(
    private val mediationResult: MediationResult,
    private val initialize: Initialize,
) : () -> String {
    override fun invoke(): String =
        "Mediation initialization results: ${
            mediationResult.networks.map { network ->
                initialize.toNetworkResultMessage(network)
            }
        }"
}
