/*
 * Creates the DataStore-backed test device settings repository over the application's xMediator
 * data store, which requires DIComponent.application to be available.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.providers.DataStoreTestDeviceSettingsRepository

internal object DIComponentTestDeviceSettingsRepositoryClosure2 : () -> DataStoreTestDeviceSettingsRepository {

    override fun invoke() = DataStoreTestDeviceSettingsRepository(
        dataStore = DIComponent.application.xMediatorDataStore
    )
}
