/*
 * Finds the native-crash process exits that Android has recorded for the app and not yet marked as
 * reported, and builds a report for each through the factory. The marks persist in a DataStore
 * string set, so they survive restarts. setReported adds a report's timestamp string to that set,
 * and findNotReported matches each exit's timestamp divided by 1000 against it.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.nativecrash.infrastructure

import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.core.edit

import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory
import com.drabenex.xmediator.core.infrastructure.errortracking.nativecrash.domain.repository.NativeCrashesRepository
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

internal class AndroidNativeCrashesRepository(
    private val application: Application,
    private val dataStore: DataStore<Preferences>,
    private val errorReportFactory: ErrorReportFactory,
) : NativeCrashesRepository {

    private val category = Category("NATIVE-REPORTER")

    override suspend fun findNotReported(): List<ErrorReport> {
        // ApplicationExitInfo exists only from API 30 (R), and this guard is what permits the
        // RequiresApi call below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            XMediatorLogger.debug(category) { "Native crashes tracking not available for this Android version." }
            return emptyList()
        }

        val androidNativeCrashes = getAndroidNativeCrashes()
        val reportedErrors = getReportedErrors()

        return androidNativeCrashes
            // marked reported by the report's timestamp, in seconds
            .filter { (it.timestamp / 1000L).toString() !in reportedErrors }
            .map { errorReportFactory.buildNativeCrashReport(it) }
            .also { XMediatorLogger.debug(category) { "Returning ${it.size} native crashes" } }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun getAndroidNativeCrashes(): List<ApplicationExitInfo> {
        val activityManager =
            application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // Passing 0 for both the pid and the maximum count requests every recorded exit for this
        // package, and only native crashes are kept.
        return activityManager.getHistoricalProcessExitReasons(application.packageName, 0, 0)
            .filter { it.reason == ApplicationExitInfo.REASON_CRASH_NATIVE }
    }

    /**
     * Takes the first emitted snapshot of the stored preferences; a missing key yields an empty
     * set, so nothing counts as reported.
     */
    private suspend fun getReportedErrors(): Set<String> =
        dataStore.data.map { preferences -> preferences[REPORTED_CRASHES_KEY] }.firstOrNull()
            ?: emptySet()

    internal val REPORTED_CRASHES_KEY = stringSetPreferencesKey("reported_native_crashes")

    override suspend fun setReported(error: ErrorReport) {
        XMediatorLogger.debug(category) { "setReported: $error" }

        // edit runs the read and the write as one transaction, so concurrent setReported calls
        // keep each other's additions; adding a timestamp already in the set leaves it unchanged.
        dataStore.edit { preferences ->
            val reportedErrors = preferences[REPORTED_CRASHES_KEY] ?: emptySet()

            preferences[REPORTED_CRASHES_KEY] = reportedErrors + error.timestamp.toString()
        }
    }
}
