/*
 * Adapts EventDao to HealthCheckRepository. It catches any Exception the DAO throws and logs it
 * under the HealthTracker tag, so these failures do not reach callers.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.database

import android.util.Log
import com.drabenex.xmediator.healthcheck.domain.HealthCheckRepository

class HealthCheckRoomRepository(healthCheckDatabase: HealthCheckDatabase) : HealthCheckRepository {

    private val eventDao: EventDao

    init {
        eventDao = healthCheckDatabase.eventDao()
    }

    /**
     * A failed insert is only logged, and the event is dropped.
     */
    override suspend fun addEvent(event: Event) {
        try {
            eventDao.addEvent(event)
        } catch (e: Exception) {
            Log.e("HealthTracker", "Error adding event", e)
        }
    }

    /**
     * The result is null on failure and not 0, so callers can tell an error apart from an empty
     * table.
     */
    override suspend fun getEventCountByType(eventType: Int): Int? {
        return try {
            eventDao.getEventCountByType(eventType)
        } catch (e: Exception) {
            Log.e("HealthTracker", "Error getting event count by type", e)
            null
        }
    }

    /**
     * If the delete fails, the outdated rows stay in the table.
     */
    override suspend fun deleteOutdatedEvents(epochLimit: Long, type: Int) {
        try {
            eventDao.deleteOutdatedEvents(epochLimit, type)
        } catch (e: Exception) {
            Log.e("HealthTracker", "Error deleting outdated events", e)
        }
    }
}
