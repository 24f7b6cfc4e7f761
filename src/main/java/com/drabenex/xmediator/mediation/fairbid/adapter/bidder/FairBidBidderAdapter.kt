/*
 * Base class for FairBid bidders. getBids suspends until a FairBidResult is turned into either a
 * load error or a bidder adapter response. loadAd registers a listener with the subclass's ad
 * manager, then takes one of three paths: it fails at once when the placement reports as already
 * registered, answers from cached availability, or calls doRequest and waits for the manager to
 * invoke the listener. onResult resumes the continuation and then unregisters the placement's
 * listener. Subclasses supply the manager, the request, the availability check and impression
 * data, and may override onResult.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter.bidder

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.domain.contract.AdManagerContract
import com.drabenex.xmediator.mediation.fairbid.domain.contract.FairBidCustomListener
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidResult
import com.drabenex.xmediator.mediation.fairbid.domain.entities.Reason
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.drabenex.xmediator.mediation.fairbid.utils.getBidderAdapter
import com.drabenex.xmediator.mediation.fairbid.utils.toSuccessResult
import com.fyber.fairbid.ads.ImpressionData

import kotlin.coroutines.coroutineContext

internal abstract class FairBidBidderAdapter(bidderConfiguration: BidderConfiguration) : BidderAdapter {
    abstract val tag: String

    abstract fun getAdManager(): AdManagerContract
    abstract fun doRequest(placementId: String)
    abstract fun getImpressionData(placementId: String): ImpressionData?
    abstract fun isAvailable(placementId: String): Boolean

    /**
     * bidSlot.bidID serves as the FairBid placement ID in every request, listener registration and
     * result below.
     */
    private val bidSlot: BidSlot = bidderConfiguration.bidSlot

    /**
     * wrapCallback turns this callback flow into a suspending call. The continuation is handed to
     * loadAd and later resumed from onResult.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> = wrapCallback(
        coroutineContext
    ) { safeContinuation ->
        // Offline the SDK has no configuration and its calls throw: that is a failed request
        runCatching { loadAd(safeContinuation) }.onFailure { onResult(FairBidResult.Error(bidSlot.bidID, Reason.OTHER), safeContinuation) }
    }

    private fun loadAd(safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) {
        val listener = object : FairBidCustomListener {

            // The manager's success result is not used. Impression data is read again through the
            // subclass, and a null value turns the bid into an OTHER error.
            override fun onAvailable(fairBidResult: FairBidResult.Success) = onResult(
                getImpressionData(bidSlot.bidID)?.toSuccessResult(bidSlot.bidID) ?: FairBidResult.Error(bidSlot.bidID, Reason.OTHER),
                safeContinuation
            )

            // Whatever reason the manager reports for unavailability, it becomes an OTHER error.
            override fun onUnavailable(fairBidResult: FairBidResult.Error) = onResult(
                FairBidResult.Error(bidSlot.bidID, Reason.OTHER),
                safeContinuation
            )
        }

        getAdManager().registerBiddingListener(bidSlot.bidID, listener)

        // The branches are tested in order, so an already-registered placement is reported as
        // ALREADY_USED even when it is also available.
        when {
            getAdManager().isAlreadyRegistered(bidSlot.bidID) -> {
                XMediatorLogger.info(Category.fairBid) { "$tag Already in use placementId: ${bidSlot.bidID}" }
                onResult(FairBidResult.Error(bidSlot.bidID, Reason.ALREADY_USED), safeContinuation)
            }
            isAvailable(bidSlot.bidID) -> {
                XMediatorLogger.info(Category.fairBid) { "$tag isAlreadyAvailable placementId: ${bidSlot.bidID}" }
                onResult(getImpressionData(bidSlot.bidID)?.toSuccessResult(bidSlot.bidID) ?: FairBidResult.Error(bidSlot.bidID, Reason.OTHER), safeContinuation)
            }
            else -> {
                XMediatorLogger.info(Category.fairBid) { "$tag Request placementId: ${bidSlot.bidID}" }
                doRequest(bidSlot.bidID)
            }
        }
    }

    open fun onResult(
        bidResult: FairBidResult,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>
    ) {
        when (bidResult) {
            is FairBidResult.Error -> {
                // The reason's enum name is lowercased to form the error text; for example,
                // ALREADY_USED becomes "already_used".
                val error = AdapterLoadError.RequestFailed(reason = bidResult.reason.name.lowercase())
                safeContinuation.resume(error(error))
                // The listener is unregistered after resuming, for failures as well as successes,
                // so the manager drops this placement's listener either way.
                getAdManager().unregisterBiddingListener(bidResult.placementId)
            }
            is FairBidResult.Success -> {
                // This base path builds the bidder adapter from the slot alone; the banner
                // subclass overrides onResult to pass a view group.
                safeContinuation.resume(bidResult.getBidderAdapter(bidSlot))
                getAdManager().unregisterBiddingListener(bidResult.placementId)
            }
        }
    }
}
