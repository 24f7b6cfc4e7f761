/*
 * Builds the ServerBidderAdapter for a network whose auction runs on the server. Failure comes
 * back as AdapterLoadError inside the Either instead of an exception.
 */
package com.drabenex.xmediator.core.domain.prebid

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork

internal interface ServerBidderAdapterFactory {
    suspend fun create(
        serverBidderNetwork: ServerBidderNetwork
    ): Either<AdapterLoadError, ServerBidderAdapter>
}
