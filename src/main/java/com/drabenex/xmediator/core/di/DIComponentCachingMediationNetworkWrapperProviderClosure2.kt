/*
 * Builds a CachingMediationNetworkWrapperProvider from two parts made fresh on every call: a
 * ReflectingInitializableNetworkProvider and a MediationNetworkWrapperFactory.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperFactory
import com.drabenex.xmediator.core.infrastructure.providers.ReflectingInitializableNetworkProvider

internal object DIComponentCachingMediationNetworkWrapperProviderClosure2 : () -> CachingMediationNetworkWrapperProvider {
    override fun invoke(): CachingMediationNetworkWrapperProvider = CachingMediationNetworkWrapperProvider(
        initializableNetworkProvider = ReflectingInitializableNetworkProvider(),
        mediationNetworkWrapperFactory = MediationNetworkWrapperFactory(
            coroutineDispatchers = DIComponent.coroutineDispatchers,
            statsRepository = DIComponent.statsRepository,
            consentRepository = DIComponent.cmpEnrichedConsentRepository,
            timeProvider = DIComponent.timeMeasurementTimeProvider,
            xIfaProvider = DIComponent.xIfaProvider
        )
    )
}
