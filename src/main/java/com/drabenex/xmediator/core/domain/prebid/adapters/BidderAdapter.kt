package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse

interface BidderAdapter {

    /**
     * Asks the network for a bid on the slot this adapter was created for.
     */
    suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse>
}
