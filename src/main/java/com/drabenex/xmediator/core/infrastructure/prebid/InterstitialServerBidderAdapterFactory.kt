/*
 * Asks a ServerBidderNetwork for its interstitial server-side bidder adapter and takes no slot or
 * consent input. It hands back whatever Either the network produces, including an AdapterLoadError
 * on failure.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.ServerBidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork

internal class InterstitialServerBidderAdapterFactory : ServerBidderAdapterFactory {
    override suspend fun create(
        serverBidderNetwork: ServerBidderNetwork
    ): Either<AdapterLoadError, ServerBidderAdapter> =
        serverBidderNetwork.createInterstitialServerBidderAdapter()
}
