/*
 * Produces text describing an initialization request, relying on the request's own string form at
 * invocation.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest

internal class InitializeFetchInitConfigurationsClosure2(
    private val initializationRequest: InitializationRequest,
) : () -> String {
    override fun invoke(): String = "Init request: $initializationRequest"
}
