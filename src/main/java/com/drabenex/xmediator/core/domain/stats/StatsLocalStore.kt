/*
 * start() has to run before the reads. It sets the session counter, prunes old rows and fills the
 * in-memory historic map for every stored placement. getAdStats reads only that cached map. The
 * other getters query the DAO on every call. sessionChanged and the session queries share
 * currentSession, so rows count as "current" or "previous" according to the counter's value at
 * query time.
 */
package com.drabenex.xmediator.core.domain.stats

import android.content.Context
import com.drabenex.xmediator.core.domain.core.StandardClockTimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionChangeObserver
import com.drabenex.xmediator.core.domain.initialization.SessionManager
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.room.SafeWaterfallResultDao
import com.drabenex.xmediator.core.infrastructure.room.WaterfallResultsDao
import com.drabenex.xmediator.core.infrastructure.room.XMediatorDatabase
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.epochHoursFromNow
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.coroutineScope

/**
 * Stores waterfall results in the Room database and derives the historic stats of each placement.
 * The session counter grows on every start and on every session change.
 */
internal class StatsLocalStore(
    internal val waterfallResultsDao: WaterfallResultsDao,
    internal val timeProvider: TimeProvider = StandardClockTimeProvider(),
) : SessionChangeObserver {

    /**
     * Stays 0 until start() runs. getSessionCpm and getPreviousSessionCpm both split rows at this
     * value.
     */
    internal val currentSession = AtomicLong(0)
    /**
     * Maps placement id to stats keyed with the "hist_" prefix. getAdStats reads it without locks
     * while calculateHistoricMap replaces whole entries.
     */
    private val historicMaps = ConcurrentHashMap<String, Map<String, Any>>()

    suspend fun start() {
        // Worked example: a last stored count of 4 gives session 5, and an empty table (null)
        // gives session 1.
        currentSession.set((waterfallResultsDao.getLastSessionCount() ?: 0) + 1)
        val maxHistoryHours = SessionParamsRepositoryDefault.statsParams.maxHistoryHours
        // Results and impressions are pruned with the same epoch limit, derived from
        // maxHistoryHours.
        waterfallResultsDao.deleteOutdatedResults(epochLimit = epochHoursFromNow(maxHistoryHours))
        waterfallResultsDao.deleteOutdatedImpression(epochLimit = epochHoursFromNow(maxHistoryHours))
        // Runs after pruning, so the cached stats only see rows that survived.
        waterfallResultsDao.getPlacementIds().forEach { calculateHistoricMap(it) }
    }

    /**
     * Returns only after the closure and every child coroutine it starts inside coroutineScope
     * have finished.
     */
    suspend fun addWaterfallResult(statsWaterfallResult: StatsWaterfallResult) =
        coroutineScope(StatsLocalStoreAddWaterfallResultClosure2(statsWaterfallResult, this))

    /**
     * Uses historyHours, a window separate from the maxHistoryHours used for pruning. A placement
     * has no entry, so getAdStats returns null, until this runs for it.
     */
    internal suspend fun calculateHistoricMap(placementId: String) {
        val historyHours = SessionParamsRepositoryDefault.statsParams.historyHours
        historicMaps[placementId] = waterfallResultsDao
            .getEcpmsById(placementId, epochHoursFromNow(historyHours))
            .toEcpmStatsMap(prefix = HISTORIC_PREFIX)
    }

    fun getAdStats(placementId: String): Map<String, Any>? = historicMaps[placementId]

    /**
     * Returns null when no call is stored. Worked example: now 10_000 ms with a last call at 7_500
     * ms gives 2_500 ms.
     */
    suspend fun getElapsedTime(placementId: String): Long? =
        waterfallResultsDao.getTimestampLastCall(placementId)?.let { timeProvider.nowInMilliseconds() - it }

    suspend fun getLastCpms(placementId: String, maxResults: Int): List<Map<String, Any>> =
        waterfallResultsDao.getLastResults(placementId, maxResults).getSessionNetworkMap()

    suspend fun getSessionCpm(placementId: String): List<Map<String, Any>> =
        waterfallResultsDao.getResultsCurrentSessions(placementId, currentSession.get()).getSessionNetworkMap()

    suspend fun getPreviousSessionCpm(placementId: String): List<Map<String, Any>> =
        waterfallResultsDao.getResultsPreviousSessions(placementId, currentSession.get()).getPreviousSessionNetworkMap()

    /**
     * Not suspending and atomic, so the session manager can call it from any thread.
     */
    override fun sessionChanged() {
        currentSession.incrementAndGet()
    }

    companion object {
        private const val HISTORIC_PREFIX = "hist_"

        /**
         * Returns null when the toggle is off. The returned store is already registered for
         * session changes, but the caller still has to call start().
         */
        fun createInstance(context: Context, sessionManager: SessionManager): StatsLocalStore? {
            if (!XMediatorToggles.statsLocalEnabled) return null
            val dao = SafeWaterfallResultDao(XMediatorDatabase.getInstance(context).waterfallResultDao())
            return StatsLocalStore(dao).also { sessionManager.addSessionChangeObserver(it) }
        }
    }
}
