/*
 * Suspend function object that receives a CoroutineScope, ignores it, and resolves one wrapped
 * bidder network through the resolver, so it fits where a scope-receiving suspend block is
 * expected.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.bid.ServerBidWrapper
import kotlinx.coroutines.CoroutineScope

internal class ServerBidResolverGetServerBidResultClosure2x2x1(
    private val resolver: ServerBidResolver,
    private val bidderNetworkResult: ServerBidWrapper
) : suspend (CoroutineScope) -> ServerBidResult {

    override suspend fun invoke(scope: CoroutineScope): ServerBidResult =
        resolver.getServerBidResult(bidderNetworkResult)
}
