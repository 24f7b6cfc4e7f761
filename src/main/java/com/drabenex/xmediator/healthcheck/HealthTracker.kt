/*
 * Process-wide entry point that starts the ANR and crash trackers against a Room-backed event
 * store and publishes their report entries as custom device properties. initialize opens the
 * database and builds the repository on an IO coroutine, then initializes each tracker in list
 * order before reading its report. addExternalProperty forwards a property to every tracker that
 * implements ExternalTracker, without waiting for initialize to finish.
 */
package com.drabenex.xmediator.healthcheck

import android.app.Application
import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.xmediator.healthcheck.domain.ExternalProperty
import com.drabenex.xmediator.healthcheck.domain.ExternalTracker
import com.drabenex.xmediator.healthcheck.domain.Tracker
import com.drabenex.xmediator.healthcheck.infrastructure.database.HealthCheckDatabase
import com.drabenex.xmediator.healthcheck.infrastructure.database.HealthCheckRoomRepository
import com.drabenex.xmediator.healthcheck.infrastructure.trackers.AnrTracker
import com.drabenex.xmediator.healthcheck.infrastructure.trackers.CrashTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object HealthTracker {
    const val DEFAULT_DB_OUTDATED = 7

    /**
     * The ANR tracker reads this var through a lambda on each call, so assigning a new logger
     * later still reaches it.
     */
    var logger: (String) -> Unit = {}

    // The ANR tracker receives the logger set at initialization time
    private val trackers: List<Tracker> = listOf(
        AnrTracker(logger = { logger(it) }),
        CrashTracker()
    )

    fun initialize(application: Application) {
        // The coroutine is launched on a fresh scope and not awaited, so initialize returns before
        // any tracker is ready.
        CoroutineScope(Dispatchers.IO).launch {
            val database = HealthCheckDatabase.getInstance(application)
            val repository = HealthCheckRoomRepository(database)
            trackers.forEach { tracker ->
                tracker.initialize(repository)
                // The report is read only after that tracker's suspend initialize has returned.
                tracker.report.forEach { DeviceProperties.addCustomProperty(it.key to it.value) }
            }
        }
    }

    fun addExternalProperty(externalProperty: ExternalProperty) {
        trackers.filterIsInstance<ExternalTracker>()
            .forEach { tracker ->
                tracker.addExternalProperty(externalProperty)
            }
    }
}
