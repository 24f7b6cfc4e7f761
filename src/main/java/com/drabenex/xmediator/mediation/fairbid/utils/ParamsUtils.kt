/*
 * Turns a FairBid impression into a Success result, then into the BidderAdapterResponse the core
 * mediation expects. The params built here carry the placement id, optional ViewGroup, winning
 * partner and auction id under the keys declared below, so code that reads them back must use the
 * same keys.
 */
package com.drabenex.xmediator.mediation.fairbid.utils

import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidResult
import com.fyber.fairbid.ads.ImpressionData
import java.util.UUID

const val AUCTION_ID_KEY = "auction_id"
const val WINNER_PARTNER_ID_KEY = "winner_partner_id"
const val PLACEMENT_ID_KEY = "placement_id"
const val VIEW_GROUP_KEY = "view_group"

/**
 * The auction id sent to the server is the impression's requestId.
 */
internal fun FairBidResult.Success.toServerParams() = mapOf(
    WINNER_PARTNER_ID_KEY to winningPartnerId,
    AUCTION_ID_KEY to requestId
)

/**
 * Each call makes a fresh internalImpressionId, so converting the same ImpressionData twice gives
 * unequal results. netPayout is scaled by 1000 into eCPM, e.g. 0.0025 becomes 2.5; a missing
 * demand source becomes "unknown".
 */
internal fun ImpressionData.toSuccessResult(placementId: String): FairBidResult.Success =
    FairBidResult.Success(
        placementId = placementId,
        winningPartnerId = demandSource ?: "unknown",
        ecpm = netPayout * 1000,
        requestId = requestId,
        internalImpressionId = UUID.randomUUID().toString(),
        impressionData = this
    )

internal fun String.toLocalParams() = mapOf(PLACEMENT_ID_KEY to this)

internal fun String.toLocalParams(viewGroup: ViewGroup) =
    mapOf(PLACEMENT_ID_KEY to this, VIEW_GROUP_KEY to viewGroup)

/**
 * A null receiver is matched as an empty id; returns null when no partner matches or the slot
 * lists none.
 */
internal fun String?.findTrackName(bidSlot: BidSlot) =
    bidSlot.bidPartners?.find { it.id == this.orEmpty() }?.name

/**
 * The Double ecpm is narrowed to Float for the response.
 */
internal fun FairBidResult.Success.getBidderAdapter(
    bidSlot: BidSlot
): Either<AdapterLoadError, BidderAdapterResponse> =
    success(
        BidderAdapterResponse(
            ecpm = ecpm.toFloat(),
            localParams = placementId.toLocalParams(),
            serverParams = toServerParams(),
            type = bidSlot.bidType,
            trackName = winningPartnerId.findTrackName(bidSlot)
        )
    )

/**
 * Differs from the other overload only by adding the ViewGroup to the local params.
 */
internal fun FairBidResult.Success.getBidderAdapter(
    bidSlot: BidSlot,
    viewGroup: ViewGroup
): Either<AdapterLoadError, BidderAdapterResponse> =
    success(
        BidderAdapterResponse(
            ecpm = ecpm.toFloat(),
            localParams = placementId.toLocalParams(viewGroup),
            serverParams = toServerParams(),
            type = bidSlot.bidType,
            trackName = winningPartnerId.findTrackName(bidSlot)
        )
    )
