/*
 * JSON-bound timeout and threshold pair, both longs, with value equality.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

data class ConfidenceDTO(
    @SerializedName("timeout")
    val timeout: Long,
    @SerializedName("threshold")
    val threshold: Long
)
