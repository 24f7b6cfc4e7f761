/*
 * Gson mapping of a placement size from JSON width and height fields.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class PlacementSizeDTO(
    @SerializedName("width") val width: Int,
    @SerializedName("height") val height: Int,
)
