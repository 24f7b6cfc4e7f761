/*
 * Defers network initialization as a parameterless suspend block that calls the loader's
 * initializeNetwork with the captured wrapper and configuration. It returns that Either result
 * unchanged.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

internal class AdapterLoaderLoadClosure3x1(
    private val loader: AdapterLoader,
    private val wrapper: MediationNetworkWrapper,
    private val configuration: WaterfallAdapterConfiguration
) : suspend () -> Either<AdapterLoadError, Unit> {
    override suspend fun invoke(): Either<AdapterLoadError, Unit> = loader.initializeNetwork(wrapper, configuration)
}
