/*
 * Wraps a call to resolver.getClientBidResult as a suspend function of a CoroutineScope, so the
 * call can be passed to code that runs it under a timeout; the scope argument itself is never
 * used.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidResult

import kotlinx.coroutines.CoroutineScope

internal class ClientBidResolverGetClientBidResultWithTimeoutClosure2(
    private val resolver: ClientBidResolver,
    private val clientBidderNetwork: ClientBidderNetwork?,
    private val slot: BidSlot,
    private val currentPartner: Partner?,
    private val initTime: Long,
) : suspend (CoroutineScope) -> ClientBidResult {
    override suspend fun invoke(scope: CoroutineScope): ClientBidResult {
        // Both nullable fields must be non-null when invoke runs; otherwise the !! operators throw
        // NullPointerException.
        return resolver.getClientBidResult(clientBidderNetwork!!, slot, currentPartner!!, initTime)
    }
}
