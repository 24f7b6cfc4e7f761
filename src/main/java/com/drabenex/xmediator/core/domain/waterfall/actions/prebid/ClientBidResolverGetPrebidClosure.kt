/*
 * Builds a log message, evaluated only when invoked, for a successful prebid, reporting the
 * resolver uuid, the partner id and the bid's ecpm.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse

internal class ClientBidResolverGetPrebidClosure(
    val resolver: ClientBidResolver,
    val partner: Partner,
    val bidNetworkResult: Either<AdapterLoadError, BidderAdapterResponse>
) : () -> String {
    /**
     * Valid only when bidNetworkResult is Either.Success; any other variant makes the cast throw.
     */
    override fun invoke() =
        "(${resolver.uuid}) (pid:${partner.id}) Success with CPM ${(bidNetworkResult as Either.Success).value.ecpm}"
}
