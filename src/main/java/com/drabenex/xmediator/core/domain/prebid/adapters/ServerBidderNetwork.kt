package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Each factory defaults to an `UnsupportedType` error, so an implementation overrides only the
 * formats it supports. Unlike the client factories, these do not suspend and take no slot
 * configuration.
 */
interface ServerBidderNetwork: InitializableNetwork {

    /**
     * Creates a server bidder adapter to obtain bids for an interstitial slot.
     */
    fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        Either.Error(AdapterLoadError.UnsupportedType)


    /**
     * Creates a server bidder adapter to obtain bids for a video slot.
     */
    fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        Either.Error(AdapterLoadError.UnsupportedType)

    /**
     * Creates a server bidder adapter to obtain bids for a banner slot.
     */
    fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        Either.Error(AdapterLoadError.UnsupportedType)
}
