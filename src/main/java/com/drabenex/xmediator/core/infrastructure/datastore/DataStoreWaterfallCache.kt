/*
 * Stores waterfall responses as JSON strings in a Preferences DataStore, keyed by placement id,
 * and restores them later. To save, the response is converted to a cache DTO without prebid
 * partner instances, serialized with Gson and written to the store. An in-memory list of written
 * ids turns repeated saves for the same placement into no-ops until clean empties both the store
 * and the list. To read, the code takes the current store snapshot and rebuilds a response with a
 * new lifecycle id, returning null when the key is absent or the JSON fails to parse.
 */
package com.drabenex.xmediator.core.infrastructure.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallCache
import com.drabenex.xmediator.core.infrastructure.dto.ConfidenceDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.infrastructure.repositories.PrebidPartnersRepository
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson

import java.util.UUID

import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

internal class DataStoreWaterfallCache (
    private val dataStore: DataStore<Preferences>,
    private val prebidPartnersRepository: PrebidPartnersRepository,
) : WaterfallCache {

    private val gson = Gson()

    // Placements already written to the data store by this instance
    private val cachedPlacementIds = mutableListOf<String>()

    override suspend fun save(placementId: String, waterfall: WaterfallResponseDTO) {
        // Only this instance's list is checked, not the store, so a value left by an earlier
        // instance is overwritten by the first save here.
        if (placementId in cachedPlacementIds) {
            XMediatorLogger.info(Category.WaterfallCache) { "PlacementId: $placementId already saved" }
            return
        }

        val serializedWaterfall = serializeWaterfall(waterfall)
        XMediatorLogger.info(Category.WaterfallCache) { "Serialized waterfall: $serializedWaterfall" }

        editDataStore(placementId, serializedWaterfall)

        XMediatorLogger.info(Category.WaterfallCache, DataStoreWaterfallCacheSaveClosure4(placementId))
    }

    private suspend fun editDataStore(placementId: String, serializedWaterfall: String) {
        try {
            dataStore.edit {
                it[stringPreferencesKey(placementId)] = serializedWaterfall
            }
            // The id is recorded only after the edit succeeds, so a failed write leaves the
            // placement open to another save attempt.
            cachedPlacementIds.add(placementId)
        } catch (e: Exception) {
            // Write failures are logged and swallowed, so the caller sees no exception and the id
            // stays unrecorded.
            XMediatorLogger.error(Category.WaterfallCache) { "An error occurred while saving waterfall in cache" }
            XMediatorLogger.debug(Category.WaterfallCache) { "exception: ${e.message}" }
        }
    }

    override suspend fun get(placementId: String): WaterfallResponseDTO? {
        // firstOrNull reads only the current snapshot of the data flow, and a missing key becomes
        // null, which ends the call early.
        val cachedResultJson = dataStore.data
            .map { preferences -> preferences[stringPreferencesKey(placementId)] }
            .firstOrNull() ?: return null
        return try {
            // Malformed or incompatible JSON is treated as a cache miss instead of raising an
            // exception.
            gson.fromJson(cachedResultJson, CachedWaterfallDTO::class.java).toWaterfallResponseDTO()
        } catch (e: Exception) {
            XMediatorLogger.error(Category.WaterfallCache) { "An error occurred deserializing cached waterfall for placementId: $placementId" }
            null
        }
    }

    override suspend fun clean() {
        XMediatorLogger.info(Category.WaterfallCache) { "Cache to clean" }
        // Every key in this data store is removed, not only the ones this instance wrote, and
        // unlike in save, exceptions from edit reach the caller.
        dataStore.edit { it.clear() }
        // Emptying the list after the store is cleared lets each placement be saved again.
        cachedPlacementIds.clear()
    }

    private fun serializeWaterfall(waterfall: WaterfallResponseDTO): String {
        // Serializing through the cache DTO means only its fields are stored.
        return waterfall.toCachedWaterfall().let { gson.toJson(it) }
    }

    // Prebid partner instances are left out of the cached waterfall
    private fun WaterfallResponseDTO.toCachedWaterfall() =
        CachedWaterfallDTO(
            waterfallId = waterfallId,
            autoRefresh = this.autoRefresh,
            confidenceThreshold = this.confidence?.threshold,
            confidenceTimeout = this.confidence?.timeout,
            instances = this.instances
                .filter { !prebidPartnersRepository.getPrebidPartners().contains(it.name) },
            notifyParams = this.notifyParams.addCacheParam(),
        )

    // A restored waterfall gets a fresh random token
    private fun CachedWaterfallDTO.toWaterfallResponseDTO() =
        WaterfallResponseDTO(
            waterfallId = waterfallId,
            lifecycleId = UUID.randomUUID().toString(),
            autoRefresh = this.autoRefresh,
            confidence = if (this.confidenceTimeout != null && this.confidenceThreshold != null) {
                // Confidence is rebuilt only when both the timeout and the threshold were cached,
                // so if either is missing the restored response has no confidence.
                ConfidenceDTO(
                    timeout = this.confidenceTimeout,
                    threshold = this.confidenceThreshold
                )
            } else {
                null
            },
            instances = this.instances,
            notifyParams = this.notifyParams,
        )

}
