@file:JvmName("ParamParserKt")

package com.drabenex.xmediator.mediation.helium.entities

import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration

const val WINNER_PARTNER_ID_KEY = "winner_partner_id"
const val AUCTION_ID_KEY = "auction_id"

internal fun Map<String, String>.toServerParams(loadId: String?): Map<String, String> {
        val partnerId = this["partner_id"]
        val data = mutableMapOf(WINNER_PARTNER_ID_KEY to (partnerId ?: "unknown"))
        if (loadId != null) {
            data[AUCTION_ID_KEY] = loadId
        }
        return data
    }

// Name of the bid partner whose id matches this map's partner id, if any.
internal fun Map<String, String>.findTrackName(bidderConfiguration: BidderConfiguration): String? =
    bidderConfiguration.bidSlot.bidPartners
        ?.firstOrNull { it.id == this["partner_id"] ?: "" }
        ?.name
