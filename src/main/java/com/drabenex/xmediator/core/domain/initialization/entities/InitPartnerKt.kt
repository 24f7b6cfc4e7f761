/*
 * Converts Partner and WaterfallAdapterConfiguration into InitPartner by copying class name, name
 * and params; the client-bidder variant builds params through getBiddersParams.
 */
@file:JvmName("InitPartnerKt")

package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

internal fun Partner.toInitPartner(): InitPartner {
    return InitPartner(
        classname = this.classname,
        name = this.name,
        params = this.params,
    )
}

/**
 * Differs from toInitPartner only in params, which may gain a bid_slots entry.
 */
internal fun Partner.toInitClientBidderPartner(): InitPartner {
    return InitPartner(
        classname = this.classname,
        name = this.name,
        params = getBiddersParams(this),
    )
}

internal fun WaterfallAdapterConfiguration.toInitPartner(): InitPartner {
    return InitPartner(
        classname = this.classname,
        name = this.name,
        params = this.params,
    )
}

// Partner params plus the bid slots, when the partner has a bid configuration
private fun getBiddersParams(partner: Partner): Map<String, Any> {
    val newParams = mutableMapOf<String, Any>()
    partner.bidConfig?.let {
        newParams.putAll(mapOf("bid_slots" to it))
    }
    // On duplicate keys the right-hand map wins, so bid_slots from bidConfig replaces any in
    // params; with no bidConfig, params are copied unchanged.
    return partner.params.toMutableMap() + newParams
}
