/*
 * Converts lifetime activity stats, held as Durations, into whole seconds under the short keys
 * "tsfa", "tsla" and "sc". inWholeSeconds truncates toward zero, so 90.9 seconds becomes 90. The
 * session count is passed through unchanged and may be null.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.LifetimeStatsReport
import com.google.gson.annotations.SerializedName
import kotlin.time.ExperimentalTime

class LifetimeScopeDto(
    @SerializedName("tsfa") val timeSinceFirstActivity: Long,
    @SerializedName("tsla") val timeSinceLastActivity: Long?,
    @SerializedName("sc") val sessionCount: Int?
) {
    companion object {
        @OptIn(ExperimentalTime::class)
        fun from(lifetimeStatsReport: LifetimeStatsReport): LifetimeScopeDto =
            LifetimeScopeDto(
                timeSinceFirstActivity = lifetimeStatsReport.timeSinceFirstActivity.inWholeSeconds,
                timeSinceLastActivity = lifetimeStatsReport.timeSinceLastActivity.inWholeSeconds,
                sessionCount = lifetimeStatsReport.sessionCount
            )
    }
}
