/*
 * Factory that builds a DataStoreXIfaProvider backed by the application's xmediator_datastore
 * preferences store.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.providers.DataStoreXIfaProvider

internal object DIComponentXIfaProviderClosure2 : () -> DataStoreXIfaProvider {
    override fun invoke(): DataStoreXIfaProvider {
        return DataStoreXIfaProvider(
            DIComponent.application.xMediatorDataStore
        )
    }
}
