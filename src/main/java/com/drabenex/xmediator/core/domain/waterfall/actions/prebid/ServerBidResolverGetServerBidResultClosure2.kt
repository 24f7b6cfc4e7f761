package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Resolves the bidder network of every partner one after another, then fetches
 * the server bid results of the found networks concurrently.
 */
internal class ServerBidResolverGetServerBidResultClosure2(
    private val serverBidderPartners: List<Partner>,
    private val resolver: ServerBidResolver,
) : suspend (CoroutineScope) -> List<ServerBidResult> {

    /**
     * Partners whose bidder network resolves to null are dropped. Results keep partner order,
     * awaitAll fails as soon as any fetch fails, and an empty partner list yields an empty list.
     */
    override suspend fun invoke(scope: CoroutineScope): List<ServerBidResult> =
        serverBidderPartners
            .mapNotNull { partner -> resolver.getServerBidderNetwork(partner) }
            .map { wrapper ->
                scope.async(block = ServerBidResolverGetServerBidResultClosure2x2x1(resolver, wrapper))
            }.awaitAll()
}
