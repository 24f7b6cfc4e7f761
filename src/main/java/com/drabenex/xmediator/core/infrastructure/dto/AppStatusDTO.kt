/*
 * Snapshot of app runtime state for serialization. Visibility is required, while ready partners,
 * memory figures and the ANR and crash totals are nullable. The companion builds it from the
 * domain AppStatus by copying each field directly, so any null there stays null.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatus
import com.google.gson.annotations.SerializedName

internal class AppStatusDTO(
    @SerializedName("visibility")
    val visibility: String,
    @SerializedName("ready_partners")
    val readyPartners: List<String>?,
    @SerializedName("memory_app_usage")
    val memoryAppUsage: Int?,
    @SerializedName("memory_app_free_percentage")
    val memoryAppFree: Int?,
    @SerializedName("memory_app_threshold")
    val memoryAppThreshold: Int?,
    @SerializedName("anr_total")
    val anrTotal: Int?,
    @SerializedName("crash_total")
    val crashTotal: Int?,
) {
    companion object {
        /**
         * memoryAppFree is written under the free-percentage JSON key.
         */
        fun from(appStatus: AppStatus) = AppStatusDTO(
            visibility = appStatus.visibility,
            readyPartners = appStatus.readyPartners,
            memoryAppUsage = appStatus.memoryAppUsage,
            memoryAppFree = appStatus.memoryAppFree,
            memoryAppThreshold = appStatus.memoryAppThreshold,
            anrTotal = appStatus.anrTotal,
            crashTotal = appStatus.crashTotal
        )
    }
}
