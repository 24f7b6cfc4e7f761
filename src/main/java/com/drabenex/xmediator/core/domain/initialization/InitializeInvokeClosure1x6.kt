/*
 * Hands a finished mediation result to the given callback when run; the coroutine scope parameter
 * only matches the suspend function type.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.MediationResult

import kotlinx.coroutines.CoroutineScope

internal class InitializeInvokeClosure1x6(
    private val mediationCallback: (MediationResult) -> Unit,
    private val mediationResult: MediationResult,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        mediationCallback(mediationResult)
    }
}
