/*
 * Stores two boolean test-device flags in a Preferences DataStore and reads them back. Each read
 * takes the first emission of the data flow, so it returns the current stored value instead of
 * watching for changes. It falls back to false when the key was never written or the flow ends
 * without emitting.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit

import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettings
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettingsRepository

import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

internal class DataStoreTestDeviceSettingsRepository(
    private val dataStore: DataStore<Preferences>,
) : TestDeviceSettingsRepository {

    override suspend fun isTestDevice(): Boolean {
        return dataStore.data.map { preferences -> preferences[KEY_IS_TEST_DEVICE] }
            .firstOrNull() ?: false
    }

    override suspend fun areLocalLogsEnabled(): Boolean {
        return dataStore.data.map { preferences -> preferences[KEY_LOCAL_LOGS_ENABLED] }
            .firstOrNull() ?: false
    }

    override suspend fun save(settings: TestDeviceSettings) {
        // Both flags are set in one atomic edit, so a reader never sees one flag updated without
        // the other.
        dataStore.edit { preferences ->
            preferences[KEY_IS_TEST_DEVICE] = settings.isTestDevice
            preferences[KEY_LOCAL_LOGS_ENABLED] = settings.enableLocalLogs
        }
    }

    companion object {
        /**
         * These strings are the stored key names, so renaming one loses any value already saved
         * under it.
         */
        private val KEY_IS_TEST_DEVICE = booleanPreferencesKey("is_test_device")
        private val KEY_LOCAL_LOGS_ENABLED = booleanPreferencesKey("enable_local_logs")
    }
}
