/*
 * Holds a bid slot in its JSON form and converts it into the domain BidSlot. The conversion parses
 * the ad type and bid type from strings and maps each partner through its own converter.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.gson.annotations.SerializedName

internal data class SlotDto(
    @SerializedName("bid_id") val bidID: String,
    @SerializedName("instance_id") val instanceId: String?,
    @SerializedName("ad_type") val adType: String,
    @SerializedName("bid_type") val bidType: String? = null,
    @SerializedName("partners") val bidPartners: List<BidPartnerDto>? = null
) {
    /**
     * A missing bid_type or partners list stays null instead of being parsed or turned into an
     * empty list.
     */
    fun toSlot(): BidSlot =
        BidSlot(
            adType = AdType.parse(adType),
            bidID = bidID,
            bidType = bidType?.run { BidType.parse(this) },
            instanceId = instanceId,
            bidPartners = bidPartners?.map { it.toBidPartner() }
        )
}
