/*
 * Groups the server and client bid outcomes gathered for one prebid round.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

class BidResult(
    internal val serverBidResults: List<ServerBidResult>,
    internal val clientBidResults: List<ClientBidResult>
)
