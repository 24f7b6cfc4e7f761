/*
 * Builds a client-side banner bidder adapter. The bid slot, the consent and the banner size fixed
 * at construction go into a BannerBidderConfiguration, and the given ClientBidderNetwork turns
 * that configuration into an adapter.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration

internal class BannerBidderAdapterFactory(
    val size: Banner.Size = Banner.Size.Phone
) : BidderAdapterFactory {
    /**
     * The network's Either comes back unchanged, so a load failure reaches the caller as an
     * AdapterLoadError value. Nothing here throws or catches an exception for it.
     */
    override suspend fun create(
        clientBidderNetwork: ClientBidderNetwork,
        bidSlot: BidSlot,
        consent: ConsentConfiguration
    ): Either<AdapterLoadError, BidderAdapter> =
        clientBidderNetwork.createBannerBidderAdapter(
            config = BannerBidderConfiguration(
                bidSlot = bidSlot,
                consent = consent,
                bannerSize = BannerSize.from(size)
            )
        )
}
