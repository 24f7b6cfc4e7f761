/*
 * Outcome of one client bid: its configuration, either an InstanceError or a ClientBid, and its
 * latency.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either

data class ClientBidResult(
    val configuration: ClientBidConfiguration,
    val value: Either<InstanceError, ClientBid>,
    val latency: Duration
)
