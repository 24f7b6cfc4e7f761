/*
 * Reads and prunes stored waterfall results and impression details for each placement. Read
 * queries fill WaterfallNetwork projections or single values, filtering on placementId and
 * comparing the session column with a session number the caller supplies. Prune queries take an
 * epoch cutoff and a row cap, and addResult writes new rows. Every call suspends, so it must be
 * made from a coroutine.
 */
package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface WaterfallResultsDao {
    @Query("SELECT ecpm, network, session, timestamp FROM waterfall_results " +
            " WHERE placementId = :placementId " +
            " ORDER BY session DESC, ecpm DESC LIMIT :maxResults")
    /**
     * Results can span sessions: if the newest session has only two rows, the third is the highest
     * eCPM from the next session down.
     */
    suspend fun getLastResults(
        placementId: String,
        maxResults: Int = 3
    ): List<WaterfallNetwork>

    @Query("SELECT ecpm, network, session, timestamp FROM waterfall_results " +
            " WHERE placementId = :placementId " +
            " AND session = :currentSession " +
            " ORDER BY ecpm DESC LIMIT :maxResults")
    /**
     * Returns an empty list when nothing has been stored for that session yet.
     */
    suspend fun getResultsCurrentSessions(
        placementId: String,
        currentSession: Long,
        maxResults: Int = 3
    ): List<WaterfallNetwork>

    // First stored result of each of the most recent earlier sessions
    @Query("SELECT ecpm, network, session, timestamp FROM waterfall_results " +
            " WHERE id in ( " +
            "       SELECT min(id) FROM waterfall_results " +
            "           WHERE placementId = :placementId " +
            "               AND session < :currentSession " +
            "           GROUP BY session ORDER BY session DESC LIMIT :maxSessions" +
            "   ) " +
            " ORDER BY ecpm DESC LIMIT :maxSessions")
    /**
     * min(id) picks the earliest inserted row of each session because generated ids grow; with
     * currentSession 5, sessions 4, 3 and 2 qualify and are then sorted by eCPM.
     */
    suspend fun getResultsPreviousSessions(
        placementId: String,
        currentSession: Long,
        maxSessions: Int = 3
    ): List<WaterfallNetwork>

    @Query("SELECT min(timestamp) FROM waterfall_results " +
            " WHERE placementId = :placementId " +
            " AND session = ( " +
            "   SELECT max(session) FROM waterfall_results WHERE placementId = :placementId " +
            " )")
    /**
     * Earliest timestamp within the placement's highest session; null when the placement has no
     * rows.
     */
    suspend fun getTimestampLastCall(
        placementId: String
    ): Long?

    @Query("SELECT min(timestamp) FROM waterfall_results " +
            " WHERE placementId = :placementId " +
            " AND session = ( " +
            "   SELECT min(session) FROM waterfall_results WHERE placementId = :placementId " +
            "       AND session < :currentSession " +
            " )")
    /**
     * Earliest timestamp from the lowest session below currentSession for this placement.
     */
    suspend fun getTimestampFirstCallFromPreviousSession(
        currentSession: Long,
        placementId: String
    ): Long

    @Query("SELECT ecpm FROM waterfall_results " +
            " WHERE placementId = :placementId " +
            " AND timestamp > :epochLimit " +
            " ORDER BY session DESC LIMIT 3")
    /**
     * Up to three eCPMs newer than epochLimit, taken from the highest sessions; rows within one
     * session come back in no set order.
     */
    suspend fun getEcpmsById(
        placementId: String,
        epochLimit: Long
    ): List<Float>

    /**
     * Spans all placements and is null on an empty table.
     */
    @Query("SELECT max(session) FROM waterfall_results")
    suspend fun getLastSessionCount(): Long?

    @Query("SELECT sessionCounter - (SELECT min(session) + 1 FROM waterfall_results " +
            "WHERE placementId = :placementId) FROM impression_details " +
            "WHERE placementId = :placementId " +
            "order by sessionCounter desc limit :currentSession")
    /**
     * Subtracts one more than the placement's lowest waterfall session from its impression session
     * counters, newest first, and returns the first value; for example, a lowest session of 4 and
     * a counter of 10 give 5.
     */
    suspend fun getLifecycleCount(currentSession: Long, placementId: String): Long

    @Query("SELECT DISTINCT placementId FROM waterfall_results")
    suspend fun getPlacementIds(): List<String>

    /**
     * Keeps only rows newer than epochLimit that are also among the rowsLimit highest ids; with
     * 3500 recent rows and the default cap, the 500 lowest ids are deleted too.
     */
    @Query("DELETE FROM waterfall_results " +
            "WHERE id NOT IN (SELECT id FROM waterfall_results WHERE timestamp > :epochLimit ORDER BY id DESC LIMIT :rowsLimit)")
    suspend fun deleteOutdatedResults(rowsLimit: Int = 3000, epochLimit: Long)

    @Query("DELETE FROM impression_details " +
            "WHERE id NOT IN (SELECT id FROM impression_details WHERE timestamp > :epochLimit ORDER BY id DESC LIMIT :rowsLimit)")
    /**
     * Applies the same pruning rule to impression_details.
     */
    suspend fun deleteOutdatedImpression(rowsLimit: Int = 3000, epochLimit: Long)

    /**
     * With id left at 0, Room generates a key, so each call adds a row; REPLACE only takes effect
     * when an existing id is passed.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addResult(waterfallResultEntity: WaterfallResultEntity)
}
