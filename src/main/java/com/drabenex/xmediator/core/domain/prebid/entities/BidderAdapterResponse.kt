/*
 * Carries what a bidder adapter returns: an optional eCPM, parameters, and an optional bid type
 * and track name.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.initialization.entities.BidType

class BidderAdapterResponse(
    val ecpm: Float?,
    val localParams: Map<String, Any>,
    val serverParams: Map<String, Any> = mapOf(),
    val type: BidType? = null,
    val trackName: String? = null
)
