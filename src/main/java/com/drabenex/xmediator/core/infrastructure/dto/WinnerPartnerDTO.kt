/*
 * Carries a winning partner's name and eCPM for the deprecated Protocol V2.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

@Deprecated("Protocol V2 will be removed after the next release.")
internal data class WinnerPartnerDTO(
    @SerializedName("name")
    val name: String,
    @SerializedName("ecpm")
    val ecpm: Float
)
