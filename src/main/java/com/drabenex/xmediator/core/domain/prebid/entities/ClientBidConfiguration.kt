/*
 * Names a client bidder by ID and name, with its bid slot.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

class ClientBidConfiguration(
    val bidderId: String,
    val bidderName: String,
    val bidSlot: BidSlot
)
