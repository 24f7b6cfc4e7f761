/*
 * Checks that pruning by age touches only one event type. The repository holds two ANR events at
 * 100 and 300 and a crash at 100. A limit of 200 for ANR removes only the ANR event at 100,
 * leaving one event of each type.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.database

import org.robolectric.RuntimeEnvironment
import com.drabenex.xmediator.healthcheck.domain.EventType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HealthCheckRoomRepositoryTest {

    @Test
    fun `outdated events of one type are pruned and the rest still counted`() = runBlocking {
        val repository = HealthCheckRoomRepository(HealthCheckDatabase.getInstance(RuntimeEnvironment.getApplication()))
        val anr = EventType.ANR.ordinal
        val crash = EventType.CRASH.ordinal
        repository.addEvent(Event(type = anr, extraData = null, timestamp = 100))
        repository.addEvent(Event(type = anr, extraData = null, timestamp = 300))
        repository.addEvent(Event(type = crash, extraData = "old", timestamp = 100))

        // ANR events older than 200 are removed. The crash at 100 is just as old, but its type
        // differs, so it stays.
        repository.deleteOutdatedEvents(epochLimit = 200, type = anr)

        assertEquals(1, repository.getEventCountByType(anr))
        assertEquals(1, repository.getEventCountByType(crash))
    }
}
