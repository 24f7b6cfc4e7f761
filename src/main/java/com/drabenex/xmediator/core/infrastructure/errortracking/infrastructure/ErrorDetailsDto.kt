/*
 * Maps an ErrorReport to the error_details payload that Gson serializes, using snake_case keys and
 * turning nullable collections into non-null ones.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.google.gson.annotations.SerializedName

internal class ErrorDetailsDto(
    @SerializedName("event_timestamp")
    val eventTimestamp: Long,
    @SerializedName("type")
    val type: String,
    @SerializedName("component")
    val component: String?,
    @SerializedName("thread_count")
    val threadCount: Int?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("stacktrace")
    val stacktrace: List<String>,
    @SerializedName("toggles")
    val toggles: Set<String>,
) {
    companion object {
        /**
         * Splits the stored stacktrace on "|" into one entry per segment, so "a|b" yields ["a",
         * "b"]. A null stacktrace or null toggles becomes an empty list or set, which serializes
         * as [] instead of being left out.
         */
        fun from(errorReport: ErrorReport): ErrorDetailsDto = ErrorDetailsDto(
            eventTimestamp = errorReport.timestamp,
            type = errorReport.type,
            component = errorReport.component,
            threadCount = errorReport.threadCount,
            message = errorReport.message,
            stacktrace = errorReport.stacktrace?.split("|") ?: emptyList(),
            toggles = errorReport.toggles ?: setOf(),
        )
    }
}
