/*
 * initialize prunes old crash events, sets report to the stored crash count and installs a default
 * uncaught-exception handler. That handler stores a crash event with the external properties and
 * stack trace, then calls the previously installed handler. eventData, shared with AnrTracker,
 * builds the JSON for both event types.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.trackers

import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.key
import com.drabenex.xmediator.core.utils.getEpochDaysFromNow
import com.drabenex.xmediator.healthcheck.HealthTracker
import com.drabenex.xmediator.healthcheck.domain.EventType
import com.drabenex.xmediator.healthcheck.domain.ExternalProperty
import com.drabenex.xmediator.healthcheck.domain.ExternalTracker
import com.drabenex.xmediator.healthcheck.domain.HealthCheckRepository
import com.drabenex.xmediator.healthcheck.infrastructure.database.Event
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

/** Stores a CRASH event for every uncaught exception, then hands it to the previous handler. */
class CrashTracker : ExternalTracker {

    private val externalProperties = ConcurrentHashMap<String, String>()

    override var report: Map<String, Any> = emptyMap()
        private set

    override suspend fun initialize(healthCheckRepository: HealthCheckRepository) {
        val type = EventType.CRASH.ordinal
        healthCheckRepository.deleteOutdatedEvents(
            Calendar.getInstance().getEpochDaysFromNow(HealthTracker.DEFAULT_DB_OUTDATED), type
        )
        // The count from before this run. Crashes stored later do not change it.
        report = mapOf(key(Key.TOTAL_CRASH) to (healthCheckRepository.getEventCountByType(type) ?: 0))
        // Captured before replacing it, so the handlers stay chained. A null previous handler
        // means nothing runs after this one.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            runCatching {
                val data = eventData(externalProperties, throwable.stackTrace, throwable.toString())
                // Blocks the crashing thread until the write ends, because the process may stop
                // once the handlers return.
                runBlocking {
                    healthCheckRepository.addEvent(Event(type = type, extraData = data, timestamp = System.currentTimeMillis()))
                }
            }
            previous?.uncaughtException(thread, throwable)
        }
    }

    override fun addExternalProperty(externalProperty: ExternalProperty) {
        // A null value removes the key, so the map only holds non-null strings.
        externalProperty.value?.let { externalProperties[externalProperty.key] = it }
            ?: externalProperties.remove(externalProperty.key)
    }
}

/**
 * Builds a JSON object of the properties plus "message" and a "stacktrace" array of frame strings.
 * A property with either of those names is overwritten.
 */
internal fun eventData(properties: Map<String, String>, stackTrace: Array<StackTraceElement>, message: String): String =
    JSONObject(properties)
        .put("message", message)
        .put("stacktrace", JSONArray(stackTrace.map { it.toString() }))
        .toString()
