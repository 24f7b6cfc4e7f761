/*
 * initialize prunes old ANR events, sets report to the stored ANR count and then starts a daemon
 * watchdog thread. The thread posts a task to the main looper and waits up to ANR_THRESHOLD_MS for
 * it to run. A miss stores one ANR event holding the external properties and the main thread's
 * stack. addExternalProperty feeds the shared properties map, which the watchdog reads at
 * detection time.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.trackers

import android.os.Handler
import android.os.Looper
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
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking

/**
 * How long the main thread may leave the posted task unrun before it counts as blocked.
 */
private const val ANR_THRESHOLD_MS = 5_000L
/**
 * Pause between checks while the main thread is responsive.
 */
private const val CHECK_INTERVAL_MS = 1_000L

/** Stores an ANR event each time the main thread does not answer within [ANR_THRESHOLD_MS]. */
class AnrTracker(private val logger: (String) -> Unit) : ExternalTracker {

    private val externalProperties = ConcurrentHashMap<String, String>()

    /**
     * Set once in initialize. It holds the count from before this run and is not updated as new
     * events are stored.
     */
    override var report: Map<String, Any> = emptyMap()
        private set

    override suspend fun initialize(healthCheckRepository: HealthCheckRepository) {
        val type = EventType.ANR.ordinal
        healthCheckRepository.deleteOutdatedEvents(
            Calendar.getInstance().getEpochDaysFromNow(HealthTracker.DEFAULT_DB_OUTDATED), type
        )
        report = mapOf(key(Key.TOTAL_ANR) to (healthCheckRepository.getEventCountByType(type) ?: 0))
        // Starts another watchdog thread on every call, so call it once per tracker.
        watchMainThread(healthCheckRepository)
    }

    override fun addExternalProperty(externalProperty: ExternalProperty) {
        // A null value removes the key, so the map only holds non-null strings.
        externalProperty.value?.let { externalProperties[externalProperty.key] = it }
            ?: externalProperties.remove(externalProperty.key)
    }

    private fun watchMainThread(repository: HealthCheckRepository) {
        val mainHandler = Handler(Looper.getMainLooper())
        // A daemon thread, so the watchdog does not keep the process alive.
        thread(isDaemon = true, name = "HealthTracker-ANR") {
            var blocked = false
            while (true) {
                // A new latch each round, because a CountDownLatch cannot be reset.
                val answered = CountDownLatch(1)
                mainHandler.post { answered.countDown() }
                // With the main thread responsive, a round takes about CHECK_INTERVAL_MS plus the
                // time the main thread needs to run the task.
                if (answered.await(ANR_THRESHOLD_MS, TimeUnit.MILLISECONDS)) {
                    blocked = false
                    Thread.sleep(CHECK_INTERVAL_MS)
                } else if (!blocked) {
                    blocked = true
                    logger("ANR: main thread blocked for more than $ANR_THRESHOLD_MS ms")
                    // The stack is captured while the main thread is still blocked, so it shows
                    // where it is stuck.
                    val data = eventData(externalProperties, Looper.getMainLooper().thread.stackTrace, "ANR")
                    // Blocking is fine on this background thread, and the write finishes before
                    // the next check begins.
                    runBlocking {
                        repository.addEvent(Event(type = EventType.ANR.ordinal, extraData = data, timestamp = System.currentTimeMillis()))
                    }
                }
            }
        }
    }
}
