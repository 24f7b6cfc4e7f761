/*
 * Keeps the chosen network's name under one string key in a Preferences DataStore. Saves and
 * clears go through edit, and reads map the DataStore's data stream to that key. The one-shot read
 * takes the first value of that stream.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

internal class DataStoreSelectedNetworkRepository(
    private val dataStore: DataStore<Preferences>,
) : SelectedNetworkRepository {
    override suspend fun update(network: NetworkStatus.Successful) {
        dataStore.edit { preferences ->
            preferences[KEY_NETWORK_NAME] = network.name
        }
    }

    /**
     * Returns null both when no name has been saved and when the stream ends without emitting.
     */
    override suspend fun readNetworkName(): String? = readNetworkNameAsFlow().firstOrNull()

    override suspend fun readNetworkNameAsFlow(): Flow<String?> {
        return dataStore.data.map { preferences -> preferences[KEY_NETWORK_NAME] }
    }

    override suspend fun clearSelectedNetwork() {
        dataStore.edit { preferences ->
            preferences.remove(KEY_NETWORK_NAME)
        }
    }

    private companion object {
        /**
         * Only the name is stored, so a read gives back a String and not the full network status.
         */
        val KEY_NETWORK_NAME = stringPreferencesKey("selected_network_name")
    }
}
