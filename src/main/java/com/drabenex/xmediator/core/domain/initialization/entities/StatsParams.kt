/*
 * Mirrors Stats field for field; fromStats copies both values across in the same order.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

internal data class StatsParams(
    val historyHours: Int,
    val maxHistoryHours: Int
) {
    companion object {
        fun fromStats(stats: Stats) = StatsParams(stats.historyHours, stats.maxHistoryHours)
    }
}
