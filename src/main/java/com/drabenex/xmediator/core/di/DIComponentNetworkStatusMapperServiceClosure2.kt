/*
 * Builds a caching network status mapper that delegates to a reflection-based mapper and holds a
 * list of two status providers. Each invoke creates all of these objects afresh and takes only the
 * adapters version provider from DIComponent, so callers that need a single cache must keep the
 * returned instance.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.CacheNetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.HeliumAdaptersNetworkStatusProvider
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.MetaViaAdMobNetworkStatusProvider
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.ReflectionNetworkStatusMapperService

internal object DIComponentNetworkStatusMapperServiceClosure2 : () -> CacheNetworkStatusMapperService {
    override fun invoke(): CacheNetworkStatusMapperService {
        // One dispatchers instance shared by the mapper, the providers and the cache
        val dispatchers = CoroutineDispatchers()
        // The reflection mapper is the inner service, and the provider list is passed as the
        // second argument of the caching wrapper.
        return CacheNetworkStatusMapperService(
            ReflectionNetworkStatusMapperService(
                DIComponent.adaptersVersionProvider!!,
                dispatchers,
            ),
            listOf(
                MetaViaAdMobNetworkStatusProvider(dispatchers),
                HeliumAdaptersNetworkStatusProvider(dispatchers),
            ),
            coroutineDispatchers = dispatchers
        )
    }
}
