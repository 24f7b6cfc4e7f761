/*
 * Base bidder configuration holding the bid slot and consent; it is open so the banner variant can
 * add a size.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

open class BidderConfiguration(
    val bidSlot: BidSlot,
    val consent: ConsentConfiguration,
)
