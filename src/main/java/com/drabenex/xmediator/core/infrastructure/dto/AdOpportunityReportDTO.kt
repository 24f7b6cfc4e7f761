/*
 * Converts a domain ad-opportunity report into a Gson-serializable payload with short JSON keys.
 * Ready and not-ready check counts and show failures are copied unchanged, and the two durations
 * become whole-millisecond longs.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.AdOpportunityReport
import com.google.gson.annotations.SerializedName

internal class AdOpportunityReportDTO(
    @SerializedName("s_checks")
    val readyChecks: Int,
    @SerializedName("f_checks")
    val notReadyChecks: Int,
    @SerializedName("f_shows")
    val failToShows: Int,
    @SerializedName("time_ufc")
    val timeUntilFirstCheck: Long?,
    @SerializedName("time_ulc")
    val timeUntilLastCheck: Long?,
) {
    companion object {
        /**
         * inWholeMilliseconds truncates, so 1.9 ms becomes 1; an absent duration stays null.
         */
        fun from(adOpportunityReport: AdOpportunityReport) = AdOpportunityReportDTO(
            readyChecks = adOpportunityReport.readyChecks,
            notReadyChecks = adOpportunityReport.notReadyChecks,
            failToShows = adOpportunityReport.failToShows,
            timeUntilFirstCheck = adOpportunityReport.timeUntilFirstCheck?.inWholeMilliseconds,
            timeUntilLastCheck = adOpportunityReport.timeUntilLastCheck?.inWholeMilliseconds
        )
    }
}
