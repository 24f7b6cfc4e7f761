/*
 * Keeps lifetime usage stats in a preferences DataStore: the install time, the last activity time
 * and a session count. start() registers the service for session changes, loads or creates the
 * install time, loads the last activity time and counts the current session. Each later session
 * change adds one session on a background scope. A report turns the stored times into durations
 * back from now, then records now as the new last activity time.
 */
package com.drabenex.xmediator.core.domain.tracking

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionChangeObserver
import com.drabenex.xmediator.core.domain.initialization.SessionManager
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class GlobalStatService(
    private val timeProvider: TimeProvider,
    private val dataStore: DataStore<Preferences>,
    private val sessionManager: SessionManager,
    dispatchers: CoroutineDispatchers,
) : GlobalStatsReporter,
    SessionChangeObserver {
    /**
     * SupervisorJob keeps one failed background write from cancelling later launches on this
     * scope.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatchers.IO)
    internal var installTime: Duration = Duration.ZERO
    /**
     * Stays null until an activity time is stored, which makes the report's activity gap zero.
     */
    internal var lastActivityTime: Duration? = null
    internal var sessionCount = 0

    /**
     * Call before reporting: until the install time is loaded, installTime is ZERO and the
     * first-activity duration equals the raw clock reading.
     */
    suspend fun start() {
        sessionManager.addSessionChangeObserver(this@GlobalStatService)

        registerInstallTime()
        restoreLastActivityTime()
        increaseSessionCount()
    }

    internal suspend fun registerInstallTime() = restoreInstallTime()

    override fun generateReport(): GlobalStatsReport = GlobalStatsReport(generateLifetimeStatsReport())

    // SessionChangeObserver implementation

    override fun sessionChanged() {
        coroutineScope.launch { increaseSessionCount() }
    }

    /**
     * The report is built before the new activity time is saved, so it measures the gap since the
     * previous report; the save is launched, so lastActivityTime changes a little later.
     */
    private fun generateLifetimeStatsReport(): LifetimeStatsReport =
        lifetimeStatsReport().also { saveLastActivityTime() }

    private fun lifetimeStatsReport() =
        LifetimeStatsReport(
            calculateFirstActivityTime(),
            calculateLastActivityTime(),
            sessionCount,
        )

    private suspend fun increaseSessionCount() {
        // A stored count replaces the in-memory one; with none stored, the in-memory count (0 at
        // first) is used, so a first run saves 1.
        dataStore.data.map { it[SESSION_COUNT_KEY] }.firstOrNull()?.let { sessionCount = it }
        sessionCount++
        saveData { set(SESSION_COUNT_KEY, sessionCount) }
    }

    private suspend fun restoreInstallTime() {
        // The let branch yields Unit, so the elvis runs only when no install time is stored; then
        // now is written and kept as the install time.
        restoreTime(INSTALL_TIME_KEY)?.let { installTime = it } ?: saveTimeIn(INSTALL_TIME_KEY) { installTime = it }
    }

    private suspend fun restoreLastActivityTime() {
        restoreTime(LAST_ACTIVITY_TIME_KEY)?.let { lastActivityTime = it }
    }

    private fun saveLastActivityTime() {
        coroutineScope.launch { saveTimeIn(LAST_ACTIVITY_TIME_KEY) { lastActivityTime = it } }
    }

    private suspend fun saveTimeIn(
        timeKey: Preferences.Key<Long>,
        saveIn: (Duration) -> Unit,
    ) {
        saveData {
            // The clock is read once inside the edit, so the stored value and the in-memory field
            // get the same timestamp.
            val nowInMilliseconds = timeProvider.nowInMilliseconds()
            set(timeKey, nowInMilliseconds)
            saveIn(nowInMilliseconds.milliSeconds())
        }
    }

    /**
     * Example: last activity at 1,000 ms and now at 5,000 ms gives 4 s.
     */
    private fun calculateLastActivityTime(): Duration =
        lastActivityTime?.let { now() - it } ?: Duration.ZERO

    private fun calculateFirstActivityTime(): Duration = now() - installTime

    // DataStore related methods

    internal suspend fun saveData(transform: suspend MutablePreferences.() -> Unit) {
        dataStore.edit(transform)
    }

    /**
     * Uses the first emitted snapshot; null when the key is absent.
     */
    internal suspend fun restoreTime(timeKey: Preferences.Key<Long>) =
        dataStore.data.map { it[timeKey] }.firstOrNull()?.milliSeconds()

    // TimeProvider related methods

    private fun now(): Duration = timeProvider.nowInMilliseconds().milliSeconds()

    internal fun Long.milliSeconds(): Duration = this.toDuration(DurationUnit.MILLISECONDS)

    companion object {
        val INSTALL_TIME_KEY = longPreferencesKey(name = "x3m_install_time")
        val LAST_ACTIVITY_TIME_KEY = longPreferencesKey(name = "x3m_last_activity_time")
        val SESSION_COUNT_KEY = intPreferencesKey(name = "x3m_session_count")
    }
}
