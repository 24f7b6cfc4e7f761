/*
 * Builds the DataStore-backed selected network repository over the application's xMediator data
 * store, so DIComponent.application must be available before this runs.
 */
package com.drabenex.xmediator.core.di

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure.DataStoreSelectedNetworkRepository

internal object DIComponentLiveTestingRepositoryClosure2 : () -> DataStoreSelectedNetworkRepository {

    override fun invoke(): DataStoreSelectedNetworkRepository {
        return DataStoreSelectedNetworkRepository(
            DIComponent.application.xMediatorDataStore,
        )
    }
}
