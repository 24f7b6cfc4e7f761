/*
 * A suspend function object run inside a coroutine scope that writes one result row stamped with
 * the current time and the current session counter.
 */
package com.drabenex.xmediator.core.domain.stats

import kotlinx.coroutines.CoroutineScope

/**
 * Stores a waterfall result and recalculates the historic stats of its placement.
 */
internal class StatsLocalStoreAddWaterfallResultClosure2(
    private val statsWaterfallResult: StatsWaterfallResult,
    private val store: StatsLocalStore
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        store.waterfallResultsDao.addResult(
            statsWaterfallResult.toWaterfallResultEntity(
                store.timeProvider.nowInMilliseconds(),
                store.currentSession.get()
            )
        )
        // This is called only after the insert has returned, so the recalculation always follows
        // the write of the new row.
        store.calculateHistoricMap(statsWaterfallResult.placementId)
    }
}
