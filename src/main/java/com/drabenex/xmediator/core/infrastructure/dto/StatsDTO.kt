/*
 * Holds the stats block that Gson reads from the history_hours and max_history_hours JSON keys,
 * and copies both values unchanged into the domain Stats entity.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.Stats
import com.google.gson.annotations.SerializedName

internal data class StatsDTO(
    @SerializedName("history_hours")
    val historyHours: Int,
    @SerializedName("max_history_hours")
    val maxHistoryHours: Int,
) {
    fun toStats() =
        Stats(
            historyHours = historyHours,
            maxHistoryHours = maxHistoryHours,
        )
}
