/*
 * Flattens a BidResult into the prebid DTO list sent with a waterfall request.
 */
@file:JvmName("WaterfallRequestDTOKt")

package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.prebid.entities.BidResult

/**
 * Server results come first, then client ones; e.g. 2 server and 1 client give 3 entries.
 */
internal fun BidResult.toPrebidDTOs(): List<PrebidDTO> {
    val serverPrebids = serverBidResults.map(PrebidDTO.Companion::from)
    val clientPrebids = clientBidResults.map(PrebidDTO.Companion::from)
    return serverPrebids + clientPrebids
}
