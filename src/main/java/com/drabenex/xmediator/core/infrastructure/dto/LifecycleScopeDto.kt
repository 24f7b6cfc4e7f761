/*
 * Wraps an optional ad opportunity report under the key "opp". from() returns null when the report
 * is null or when its conversion yields null, so no empty wrapper is ever built.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.AdOpportunityReport
import com.google.gson.annotations.SerializedName

internal class LifecycleScopeDto(
    @SerializedName("opp") internal val opportunity: AdOpportunityReportDTO,
) {
    companion object {
        fun from(adOpportunityReport: AdOpportunityReport?): LifecycleScopeDto? {
            return adOpportunityReport?.let { report ->
                AdOpportunityReportDTO.from(report)?.let { dto ->
                    LifecycleScopeDto(opportunity = dto)
                }
            }
        }
    }
}
