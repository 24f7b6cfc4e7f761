/*
 * Lazily builds a log message naming the placement being saved.
 */
package com.drabenex.xmediator.core.infrastructure.datastore

internal class DataStoreWaterfallCacheSaveClosure4(val placementId: String) : () -> String {
    override fun invoke() = "Save placementId: $placementId"
}
