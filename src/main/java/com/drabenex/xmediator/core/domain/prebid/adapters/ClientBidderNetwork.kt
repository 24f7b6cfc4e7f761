package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration

/**
 * Every factory defaults to an `UnsupportedType` error, so an implementation overrides only the
 * slot formats it can bid on. The rest fail cleanly instead of throwing. These factories suspend
 * and take the slot configuration, unlike the server-side ones.
 */
interface ClientBidderNetwork : InitializableNetwork {

    /**
     * Creates a client bidder adapter to obtain bids for an interstitial slot.
     */
    suspend fun createInterstitialBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        Either.Error(AdapterLoadError.UnsupportedType)

    /**
     * Creates a client bidder adapter to obtain bids for a video slot.
     */
    suspend fun createVideoBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        Either.Error(AdapterLoadError.UnsupportedType)

    /**
     * Creates a client bidder adapter to obtain bids for a banner slot.
     */
    suspend fun createBannerBidderAdapter(config: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        Either.Error(AdapterLoadError.UnsupportedType)
}
