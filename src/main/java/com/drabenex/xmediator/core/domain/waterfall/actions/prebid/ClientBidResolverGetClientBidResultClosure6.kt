/*
 * Builds a log message, evaluated only when invoked, for a failed bidder adapter load, tagged with
 * the resolver's uuid and the partner id.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter

internal class ClientBidResolverGetClientBidResultClosure6(
    val resolver: ClientBidResolver,
    val partner: Partner,
    val bidderAdapterResult: Either<AdapterLoadError, BidderAdapter>
) : () -> String {
    /**
     * Invoke only when bidderAdapterResult is Either.Error; any other variant makes the cast throw
     * ClassCastException.
     */
    override fun invoke() =
        "(${resolver.uuid}) (pid:${partner.id}) $partner failed with error ${(bidderAdapterResult as Either.Error).error}"
}
