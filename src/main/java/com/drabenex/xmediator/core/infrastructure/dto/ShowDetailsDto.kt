/*
 * Show timing and outcome as JSON: time to show, optional time to close, error string.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class ShowDetailsDto(
    @SerializedName("time_to_show") val timeToShow: Long,
    @SerializedName("time_to_close") val timeToClose: Long?,
    @SerializedName("error") val error: String?
)
