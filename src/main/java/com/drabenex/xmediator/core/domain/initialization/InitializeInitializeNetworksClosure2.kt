/*
 * Pre-initializes, in parallel, the partners flagged for early init and gathers their outcomes
 * into one MediationResult. Each selected partner runs in its own async child of the given scope,
 * bounded by the response's init timeout, and all children are awaited together before the result
 * is built.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeoutOrNull

internal class InitializeInitializeNetworksClosure2(
    private val initResponse: InitResponse,
    private val initialize: Initialize,
) : suspend (CoroutineScope) -> MediationResult {
    override suspend fun invoke(scope: CoroutineScope): MediationResult {
        // The logged count covers every partner, including those the earlyInit filter below drops.
        XMediatorLogger.info(Category.init) {
            "Pre-initializing networks parallel: ${initResponse.partners.size} networks."
        }
        // awaitAll returns results in the order of the filtered partners; if no partner has
        // earlyInit, the MediationResult holds an empty list.
        return initResponse.partners
            .filter { it.earlyInit }
            .map { partner ->
                scope.async {
                    // A partner that does not finish within the timeout is reported as an init timeout.
                    withTimeoutOrNull(initResponse.initTimeout) {
                        initialize.attemptNetworkInit(partner)
                    } ?: NetworkInitResult.create(partner.name, AdapterLoadError.InitTimeout.error())
                }
            }
            .awaitAll()
            .let { networkResults -> MediationResult(networkResults) }
    }
}
