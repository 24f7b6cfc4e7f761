/*
 * Returns a stable per-install id kept under one DataStore key. It reads first and writes only
 * when the key is absent. The write goes through edit, so concurrent first calls agree on one
 * value.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import java.util.UUID
import kotlinx.coroutines.flow.first

/** The XMediator id of this install: a UUID made on first use and kept in the DataStore. */
internal class DataStoreXIfaProvider(
    private val dataStore: DataStore<Preferences>
) : XIfaProvider {

    override suspend fun provide(): String? {
        // Fast path: once an id exists, no write happens.
        dataStore.data.first()[XIFA_KEY]?.let { return it }
        var xifa: String? = null
        dataStore.edit { preferences ->
            xifa = preferences[XIFA_KEY] ?: UUID.randomUUID().toString().also { preferences[XIFA_KEY] = it }
        }
        // Set inside the edit block.
        return xifa
    }

    private companion object {
        val XIFA_KEY = stringPreferencesKey("xifa")
    }
}
