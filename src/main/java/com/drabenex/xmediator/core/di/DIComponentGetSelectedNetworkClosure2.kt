/*
 * Builds the GetSelectedNetwork action from the debugging suite repository, the live testing
 * repository and the network status service, all taken from DIComponent.
 */
package com.drabenex.xmediator.core.di

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork

internal object DIComponentGetSelectedNetworkClosure2 : () -> GetSelectedNetwork {
    override fun invoke(): GetSelectedNetwork {
        return GetSelectedNetwork(
            DIComponent.debuggingSuiteRepository,
            DIComponent.liveTestingRepository,
            DIComponent.networkStatusService
        )
    }
}
