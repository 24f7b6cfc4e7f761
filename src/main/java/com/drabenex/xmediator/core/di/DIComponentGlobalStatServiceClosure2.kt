/*
 * Builds a new GlobalStatService on each invoke from DIComponent's standard clock, the
 * application's xMediator data store, the session manager and the coroutine dispatchers.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.tracking.GlobalStatService

internal object DIComponentGlobalStatServiceClosure2 : () -> GlobalStatService {

    override fun invoke() = GlobalStatService(
        DIComponent.standardClockTimeProvider,
        DIComponent.application.xMediatorDataStore,
        DIComponent.sessionManager,
        DIComponent.coroutineDispatchers
    )
}
