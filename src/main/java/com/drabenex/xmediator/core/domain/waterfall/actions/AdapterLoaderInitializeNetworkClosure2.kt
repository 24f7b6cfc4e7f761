/*
 * Adapts network initialization into a suspend block over a coroutine scope: it converts the
 * adapter configuration to an init partner and calls the wrapper's initIfRequired with the
 * loader's application and weak activity reference.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.toInitPartner
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import kotlinx.coroutines.CoroutineScope

internal class AdapterLoaderInitializeNetworkClosure2(
    private val wrapper: MediationNetworkWrapper,
    private val configuration: WaterfallAdapterConfiguration,
    private val loader: AdapterLoader
) : suspend (CoroutineScope) -> Either<AdapterLoadError, Unit> {
    /**
     * The scope argument is not used.
     */
    override suspend fun invoke(scope: CoroutineScope): Either<AdapterLoadError, Unit> =
        wrapper.initIfRequired(configuration.toInitPartner(), loader.application, loader.activityWeakReference)
}
