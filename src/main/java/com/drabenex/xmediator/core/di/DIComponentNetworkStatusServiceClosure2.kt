/*
 * Assembles the network status service from DIComponent's network repository and status mapper,
 * plus a CoroutineDispatchers instance created here rather than DIComponent.coroutineDispatchers.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService

internal object DIComponentNetworkStatusServiceClosure2 : () -> NetworkStatusService {
    override fun invoke() = NetworkStatusService(
        DIComponent.networkRepository,
        DIComponent.networkStatusMapperService,
        CoroutineDispatchers()
    )
}
