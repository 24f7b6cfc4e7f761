/*
 * Holds one captured error. The factory sets timestamp in epoch seconds, leaves the deprecated
 * date null and flattens the stacktrace into one string.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.model

import java.util.Date

internal class ErrorReport(

    val id: String,
    val type: String,
    @Deprecated("timestamp is now used for date and time of error")
    val date: Date?,
    val timestamp: Long,
    val component: String?,
    val message: String?,
    val threadCount: Int?,
    val stacktrace: String?,
    val toggles: Set<String>?

)
