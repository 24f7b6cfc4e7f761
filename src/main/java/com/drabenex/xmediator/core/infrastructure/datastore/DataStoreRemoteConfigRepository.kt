/*
 * Stores a remote-config map as one JSON string under a single preferences key, and reads single
 * entries back on demand. save replaces the whole stored string. getConfig and hasKey both block
 * on the DataStore flow's first emission, parse the full JSON into a map and then look up the key.
 * Write and parse exceptions are logged instead of thrown, so reads return null or false.
 */
package com.drabenex.xmediator.core.infrastructure.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import com.drabenex.xmediator.core.domain.initialization.RemoteConfigRepository
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson

import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

class DataStoreRemoteConfigRepository constructor(
    private val dataStore: DataStore<Preferences>,
) : RemoteConfigRepository {

    private val gson = Gson()

    /**
     * The whole map is written as one string, so each call overwrites the previous config; entries
     * missing from value are dropped.
     */
    override suspend fun save(value: Map<String, Any>) {
        try {
            dataStore.edit { preferences ->
                preferences[REMOTE_CONFIG_KEY] = gson.toJson(value)
            }
        } catch (e: Exception) {
            XMediatorLogger.error(Category.RemoteConfig) {
                "An error occurred while saving remote config in repository"
            }
            XMediatorLogger.debug(Category.RemoteConfig) {
                "exception: ${e.message}"
            }
        }
    }

    override fun <K> getConfig(key: String, classOf: Class<K>): K? {
        // runBlocking blocks the calling thread until DataStore emits the current preferences; if
        // nothing was ever saved, this returns null.
        val savedConfig = runBlocking {
            dataStore.data
                .map { preferences -> preferences[REMOTE_CONFIG_KEY] }
                .firstOrNull()
        } ?: return null
        return try {
            val remoteConfigMap = gson.fromJson(savedConfig, Map::class.java)

            // Serialize the single entry back to JSON so Gson can map it onto the requested type
            val value = remoteConfigMap[key]
            // A missing key yields null here, which Gson writes as JSON null and reads back as
            // null for any classOf.
            val valueJson = gson.toJson(value)
            gson.fromJson(valueJson, classOf)
        } catch (e: Exception) {
            XMediatorLogger.error(Category.RemoteConfig) { "An error occurred while retreiving config $key" }
            null
        }
    }

    override fun hasKey(key: String): Boolean {
        val savedConfig = runBlocking {
            dataStore.data
                .map { preferences -> preferences[REMOTE_CONFIG_KEY] }
                .firstOrNull()
        } ?: return false

        return try {
            gson.fromJson(savedConfig, Map::class.java).keys.contains(key)
        } catch (e: Exception) {
            XMediatorLogger.error(Category.RemoteConfig) { "An error occurred while retreiving config $key" }
            return false
        }
    }

    companion object {
        /**
         * The whole config lives under this one key; renaming it leaves previously saved data
         * unreadable.
         */
        val REMOTE_CONFIG_KEY: Preferences.Key<String> = stringPreferencesKey("remoteConfig")
    }
}
