/*
 * Builds a MediationNetworkWrapper around a given InitializableNetwork and hands it the shared
 * dispatchers, stats, consent, time and XIFA dependencies this factory holds. Each call returns a
 * new wrapper with its own mutex and init state. CachingMediationNetworkWrapperProvider calls it
 * only on a cache miss, so each class name gets one wrapper.
 */
package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

internal class MediationNetworkWrapperFactory(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val statsRepository: StatsRepository,
    private val consentRepository: CMPEnrichedConsentRepository,
    private val timeProvider: TimeProvider,
    private val xIfaProvider: XIfaProvider
) {

    fun createFrom(initializableNetwork: InitializableNetwork) = MediationNetworkWrapper(
        initializableNetwork,
        coroutineDispatchers,
        statsRepository,
        consentRepository,
        timeProvider,
        xIfaProvider
    )
}
