/*
 * Builds the client-side BidderAdapter for one network and bid slot from the consent in force at
 * that moment. A failed creation comes back as AdapterLoadError inside the Either instead of being
 * thrown, so callers branch on the result.
 */
package com.drabenex.xmediator.core.domain.prebid

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork

internal interface BidderAdapterFactory {
    suspend fun create(
        clientBidderNetwork: ClientBidderNetwork,
        bidSlot: BidSlot,
        consent: ConsentConfiguration
    ): Either<AdapterLoadError, BidderAdapter>
}
