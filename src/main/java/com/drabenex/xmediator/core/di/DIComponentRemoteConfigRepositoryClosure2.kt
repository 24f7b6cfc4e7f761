/*
 * Builds the remote config repository on the application's xMediator data store, the same store
 * used for stats and test device settings.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.datastore.DataStoreRemoteConfigRepository

internal object DIComponentRemoteConfigRepositoryClosure2 : () -> DataStoreRemoteConfigRepository {

    override fun invoke() = DataStoreRemoteConfigRepository(
        dataStore = DIComponent.application.xMediatorDataStore
    )
}
