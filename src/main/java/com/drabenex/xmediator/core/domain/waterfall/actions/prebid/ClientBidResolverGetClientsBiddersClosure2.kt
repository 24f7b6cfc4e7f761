/*
 * Gathers client-side bids from partners that pass resolver.filterPartnerBidder and runs each
 * partner's matching slots in its own coroutine in the given scope. For each partner, the network
 * comes from the caching provider and is initialized if required, and that initialization is
 * timed. A failed lookup, a network that is not a ClientBidderNetwork, or a null bidConfig leaves
 * the partner with no slots. Each ClientBidSlotWrapper becomes an async job that requests one bid
 * per slot, with the auction timeout and a prepared timeout result. The jobs are awaited together
 * and their lists flattened into one.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.toInitClientBidderPartner
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.bid.ClientBidSlotWrapper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class ClientBidResolverGetClientsBiddersClosure2(
    private val clientBidderPartners: List<Partner>,
    private val resolver: ClientBidResolver
) : suspend (CoroutineScope) -> List<ClientBidResult> {
    override suspend fun invoke(coroutineScope: CoroutineScope): List<ClientBidResult> {
        return clientBidderPartners
            .filter(resolver::filterPartnerBidder)
            .fold(
                mutableListOf<ClientBidSlotWrapper>()
            ) { acc, partner ->
                val mediationNetworkResponse =
                    resolver.cachingMediationNetworkWrapperProvider.get(partner.classname)
                // Reset for each partner; it is only used after a successful lookup, because a
                // failed lookup produces no slots.
                var initTime = 0L
                val clientBidderNetwork: ClientBidderNetwork? =
                    if (mediationNetworkResponse is Either.Success) {
                        // Measure how long the network initialization takes
                        val timeProvider = resolver.timeProvider
                        val startTime = timeProvider.nowInMilliseconds()
                        mediationNetworkResponse.value.initIfRequired(
                            partner.toInitClientBidderPartner(),
                            resolver.application,
                            resolver.activityWeakReference
                        )
                        // Elapsed wall time around initIfRequired: a start of 1000 and an end of
                        // 1250 gives 250 ms.
                        initTime = Duration.fromMilliseconds(timeProvider.nowInMilliseconds() - startTime).inMilliseconds()
                        // A network that is not a ClientBidderNetwork becomes null, which drops
                        // this partner's slots below.
                        mediationNetworkResponse.value.initializableNetwork as? ClientBidderNetwork
                    } else {
                        null
                    }

                val bidSlots = if (clientBidderNetwork != null && partner.bidConfig != null) {
                    // Keeps only the bidConfig entry whose key equals the resolver's placementId,
                    // so each partner adds at most one wrapper.
                    partner.bidConfig.filter { it.key == resolver.placementId }.values.map { bidSlot ->
                        ClientBidSlotWrapper(bidSlot, partner, clientBidderNetwork, initTime)
                    }
                } else {
                    emptyList()
                }
                acc += bidSlots
                acc
            }
            .map { bidSlotWrapper ->
                coroutineScope.async {
                    // Within one job, a wrapper's slots are requested one after another; only
                    // separate wrappers run concurrently.
                    bidSlotWrapper.bidSlot.map { bidSlot ->
                        resolver.getClientBidResultWithTimeout(
                            bidSlotWrapper.bidderNetwork,
                            bidSlot,
                            bidSlotWrapper.partner,
                            bidSlotWrapper.initTime,
                            resolver.createTimeoutBidResult(
                                bidSlotWrapper,
                                bidSlot,
                                resolver.configuration.initParams.auctionTimeout,
                            ),
                            { resolver.configuration.initParams.auctionTimeout },
                        )
                    }
                }
            }
            .awaitAll()
            .flatten()
    }
}
