/*
 * Checks that initialization with the health-tracking toggle starts the health trackers end to
 * end. Two crash events, eight days and one day old, are stored first. After initialization the
 * tracker should drop the older one and publish the counts as device properties. A later uncaught
 * exception on a new thread must then be stored as a crash event whose extra data carries both the
 * exception message and an external property added just before.
 */
package com.drabenex.xmediator.healthcheck

import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.healthcheck.domain.EventType
import com.drabenex.xmediator.healthcheck.domain.ExternalProperty
import com.drabenex.xmediator.healthcheck.infrastructure.database.Event
import com.drabenex.xmediator.healthcheck.infrastructure.database.HealthCheckDatabase
import com.drabenex.xmediator.healthcheck.infrastructure.database.HealthCheckRoomRepository
import com.drabenex.xmediator.testing.SdkHost
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HealthTrackerTest {

    @Test
    fun `initialization starts the trackers, which drop week-old events, count the rest and store a crash`() {
        val database = HealthCheckDatabase.getInstance(RuntimeEnvironment.getApplication())
        val repository = HealthCheckRoomRepository(database)
        val crash = EventType.CRASH.ordinal
        val now = System.currentTimeMillis()
        runBlocking {
            // Eight days is older than a week, so pruning drops this event. The one-day-old event
            // stays, which gives the count of 1 below.
            repository.addEvent(Event(type = crash, extraData = null, timestamp = now - TimeUnit.DAYS.toMillis(8)))
            repository.addEvent(Event(type = crash, extraData = null, timestamp = now - TimeUnit.DAYS.toMillis(1)))
        }
        // Read before the init request is made, so it comes from the app's toggles, not the server's
        XMediatorToggles.setToggles(setOf("xmediator_health_tracking_enabled"))
        SdkHost.startServer()

        SdkHost.initialize(SdkHost.launchActivity())
        // Waits on the main looper until the crash count has been published.
        SdkHost.awaitMain { DeviceProperties.getCustomProperty(Key.TOTAL_CRASH) != null }
        assertEquals(1, DeviceProperties.getCustomProperty(Key.TOTAL_CRASH))
        // No ANR events were stored, so the count is zero.
        assertEquals(0, DeviceProperties.getCustomProperty(Key.TOTAL_ANR))

        HealthTracker.addExternalProperty(ExternalProperty("placement_id", "banner-placement"))
        // The thread dies from its uncaught exception, which the tracker is expected to record.
        // join waits up to 5 s for that to happen.
        Thread { throw IllegalStateException("thrown in a test thread") }.apply { start(); join(5_000) }

        // The count is 2: the surviving one-day-old event plus the crash just thrown.
        assertEquals(2, runBlocking { repository.getEventCountByType(crash) })
        // The highest id is the row added last, the crash just recorded. Its extraData must hold
        // both the placement value and the exception message.
        val stored = database.openHelper.readableDatabase.query("SELECT extraData FROM event ORDER BY id DESC LIMIT 1")
            .use { it.moveToFirst(); it.getString(0) }
        assertTrue(stored, stored.contains("banner-placement") && stored.contains("thrown in a test thread"))
    }
}
