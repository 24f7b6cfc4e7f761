/*
 * Maps one JSON placement entry to a domain PlacementConfiguration, joining its id and parsed ad
 * type into a Placement and copying the other fields unchanged.
 */
package com.drabenex.xmediator.core.infrastructure.dto.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.buffer.entities.PlacementConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.gson.annotations.SerializedName

internal data class PlacementConfigurationDTO(
    @SerializedName("id")
    val id: String,

    @SerializedName("ad_type")
    val adType: String,

    @SerializedName("lazy_load")
    val isLazyLoad: Boolean,

    @SerializedName("buffer_size")
    val bufferSize: Int,

    @SerializedName("priority")
    val priority: Int
) {

    /**
     * Only ad_type is converted, through AdType.parse, so unknown type strings are handled by that
     * parser; lazy_load, buffer_size and priority pass through as read.
     */
    fun toPlacementConfiguration(): PlacementConfiguration =
        PlacementConfiguration(
            placement = Placement(
                adType = AdType.parse(this.adType),
                placementId = id
            ),
            isLazyLoad = isLazyLoad,
            bufferSize = bufferSize,
            priority = priority
        )
}
