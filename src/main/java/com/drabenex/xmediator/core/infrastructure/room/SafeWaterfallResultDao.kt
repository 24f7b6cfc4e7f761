/*
 * Wraps a WaterfallResultsDao so that every query and delete runs inside a try/catch. Any
 * exception except coroutine cancellation is logged as a warning and replaced by a neutral
 * default: an empty list for list queries, null for nullable lookups, 0L for counts and
 * timestamps, and Unit for writes. Callers therefore never receive a storage exception. The
 * wrapper holds no state besides the delegate.
 */
package com.drabenex.xmediator.core.infrastructure.room

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.coroutines.cancellation.CancellationException

// Delegates to the wrapped DAO; failures are logged and a fallback value is returned instead of throwing.
internal class SafeWaterfallResultDao(
    private val waterfallResultsDao: WaterfallResultsDao,
) : WaterfallResultsDao {

    /**
     * If the insert throws, the entity is not stored and the caller continues without any error.
     */
    override suspend fun addResult(waterfallResultEntity: WaterfallResultEntity) {
        safeCall {
            waterfallResultsDao.addResult(waterfallResultEntity)
        }
    }

    override suspend fun getEcpmsById(placementId: String, epochLimit: Long): List<Float> {
        return safeCall(emptyList()) {
            waterfallResultsDao.getEcpmsById(placementId, epochLimit)
        }
    }

    override suspend fun deleteOutdatedResults(rowsLimit: Int, epochLimit: Long) {
        safeCall {
            waterfallResultsDao.deleteOutdatedResults(rowsLimit, epochLimit)
        }
    }

    override suspend fun deleteOutdatedImpression(rowsLimit: Int, epochLimit: Long) {
        safeCall {
            waterfallResultsDao.deleteOutdatedImpression(rowsLimit, epochLimit)
        }
    }

    override suspend fun getPlacementIds(): List<String> {
        return safeCall(emptyList()) {
            waterfallResultsDao.getPlacementIds()
        }
    }

    override suspend fun getLastSessionCount(): Long? {
        // The null default matches the nullable return type, so a failure returns the same value
        // the DAO can return itself.
        return safeCall(null) {
            waterfallResultsDao.getLastSessionCount()
        }
    }

    override suspend fun getTimestampFirstCallFromPreviousSession(currentSession: Long, placementId: String): Long {
        // A failed lookup yields 0L, the same value as a stored timestamp of zero.
        return safeCall(0L) {
            waterfallResultsDao.getTimestampFirstCallFromPreviousSession(currentSession, placementId)
        }
    }

    override suspend fun getTimestampLastCall(placementId: String): Long? {
        return safeCall(null) {
            waterfallResultsDao.getTimestampLastCall(placementId)
        }
    }

    override suspend fun getResultsPreviousSessions(
        placementId: String,
        currentSession: Long,
        maxSessions: Int,
    ): List<WaterfallNetwork> {
        return safeCall(emptyList()) {
            waterfallResultsDao.getResultsPreviousSessions(placementId, currentSession, maxSessions)
        }
    }

    override suspend fun getResultsCurrentSessions(
        placementId: String,
        currentSession: Long,
        maxResults: Int,
    ): List<WaterfallNetwork> {
        return safeCall(emptyList()) {
            waterfallResultsDao.getResultsCurrentSessions(placementId, currentSession, maxResults)
        }
    }

    override suspend fun getLastResults(
        placementId: String,
        maxResults: Int,
    ): List<WaterfallNetwork> {
        return safeCall(emptyList()) {
            waterfallResultsDao.getLastResults(placementId, maxResults)
        }
    }

    /**
     * A failure reports a count of 0L rather than throwing.
     */
    override suspend fun getLifecycleCount(currentSession: Long, placementId: String): Long {
        return safeCall(0L) {
            waterfallResultsDao.getLifecycleCount(currentSession, placementId)
        }
    }
}

// Inline, unlike core.utils.safeCall, so that the DAO's suspend functions can be called inside
@Suppress("TooGenericExceptionCaught")
private inline fun <T> safeCall(defaultValue: T, func: () -> T): T = try {
    func()
} catch (exception: CancellationException) {
    throw exception
} catch (exception: Exception) {
    // Only the message is logged, not the stack trace, and a null message prints as "null".
    XMediatorLogger.warning { "(SafeWaterfallResultDao) safeCall: ${exception.message}" }
    defaultValue
}

/**
 * Unit overload for the write methods, which have no result to default.
 */
private inline fun safeCall(func: () -> Unit) = safeCall(Unit, func)
