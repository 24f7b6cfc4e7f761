/*
 * Hands out one MediationNetworkWrapper per custom event class name, building it on the first
 * request and reusing it afterwards. A miss asks the InitializableNetworkProvider for the network,
 * wraps it with MediationNetworkWrapperFactory, stores it and returns it. A provider error is
 * passed back unchanged and nothing is cached, so a later call for that name tries again. The
 * check, the build and the store all run under one Mutex, so concurrent callers for the same name
 * end up sharing a single wrapper.
 */
package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.Either.Error
import com.drabenex.xmediator.core.domain.core.Either.Success
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class CachingMediationNetworkWrapperProvider(
    private val initializableNetworkProvider: InitializableNetworkProvider,
    private val mediationNetworkWrapperFactory: MediationNetworkWrapperFactory
) {

    private val mutex = Mutex()
    /**
     * Plain HashMap with no synchronization of its own; get only reads or writes it while holding
     * mutex.
     */
    private val mediationNetworksMap = HashMap<CustomEventClassName, MediationNetworkWrapper>()

    suspend operator fun get(adapterClassName: CustomEventClassName):
        Either<AdapterLoadError, MediationNetworkWrapper> =
        mutex.withLock {

            // The cache check and the later store sit inside the same lock, so a second caller
            // waits and then finds the entry the first caller stored.
            if (isCached(adapterClassName)) returnFromCache(adapterClassName)
            else when (val instance = createInstance(adapterClassName)) {
                is Error -> error(instance.error)
                is Success -> {
                    when (val result = addToCache(adapterClassName, instance.value)) {
                        is Error -> error(result.error)
                        is Success -> success(instance.value)
                    }
                }
            }
        }

    private fun isCached(adapterClassName: CustomEventClassName) =
        mediationNetworksMap.containsKey(adapterClassName)

    private fun returnFromCache(adapterClassName: CustomEventClassName):
        Either<AdapterLoadError, MediationNetworkWrapper> =
        success(mediationNetworksMap[adapterClassName]!!)

    /**
     * Leaves the cache untouched; the factory is called only when the provider succeeds.
     */
    private fun createInstance(adapterClassName: CustomEventClassName):
        Either<AdapterLoadError, MediationNetworkWrapper> =
        when (val result = initializableNetworkProvider[adapterClassName]) {
            is Error -> error(result.error)
            is Success -> success(mediationNetworkWrapperFactory.createFrom(result.value))
        }

    private fun addToCache(
        adapterClassName: CustomEventClassName,
        mediationNetwork: MediationNetworkWrapper
    ): Either<AdapterLoadError, Unit> {

        mediationNetworksMap[adapterClassName] = mediationNetwork
        return success(Unit)
    }
}
