/*
 * Builds the waterfall cache on the application's waterfall data store, which is separate from the
 * xMediator data store, and links it to DIComponent's prebid partners repository.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.datastore.DataStoreWaterfallCache

internal object DIComponentWaterfallCacheClosure2 : () -> DataStoreWaterfallCache {

    override fun invoke(): DataStoreWaterfallCache {
        return DataStoreWaterfallCache(
            dataStore = DIComponent.application.waterfallDataStore,
            prebidPartnersRepository = DIComponent.prebidPartnersRepository
        )
    }
}
