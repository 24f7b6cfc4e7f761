/*
 * Room data access for the event table: it inserts rows, counts rows of one type, and deletes rows
 * of one type that are older than a timestamp.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface EventDao {

    @Insert
    suspend fun addEvent(event: Event)

    @Query("SELECT Count(*) FROM event where type = :type")
    suspend fun getEventCountByType(type: Int): Int

    /**
     * The comparison is strict, so rows whose timestamp equals epochLimit are kept.
     */
    @Query("DELETE FROM event where timestamp < :epochLimit AND type = :type")
    suspend fun deleteOutdatedEvents(epochLimit: Long, type: Int)
}
