package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse

interface ServerBidderAdapter {

    /**
     * Gets the params the server needs to run the network's auction.
     */
    suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse>
}
