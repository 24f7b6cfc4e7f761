/*
 * Describes one bid slot keyed by bidID; other fields may be null, and constructor and copy stay
 * module-internal.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

@ConsistentCopyVisibility
data class BidSlot internal constructor(
    internal val adType: AdType?,
    val bidID: String,
    val bidType: BidType? = null,
    val bidPartners: List<BidPartner>? = null,
    val instanceId: String? = null,
)
