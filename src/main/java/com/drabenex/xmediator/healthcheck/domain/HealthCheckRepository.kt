/*
 * Storage operations for recording health events, counting them by type and pruning old ones, with
 * each type passed as an Int.
 */
package com.drabenex.xmediator.healthcheck.domain

import com.drabenex.xmediator.healthcheck.infrastructure.database.Event

interface HealthCheckRepository {
    suspend fun addEvent(event: Event)
    suspend fun getEventCountByType(eventType: Int): Int?
    suspend fun deleteOutdatedEvents(epochLimit: Long, type: Int)
}
