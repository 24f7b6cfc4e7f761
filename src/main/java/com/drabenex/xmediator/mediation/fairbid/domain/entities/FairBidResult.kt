package com.drabenex.xmediator.mediation.fairbid.domain.entities

import com.fyber.fairbid.ads.ImpressionData

/**
 * A load ends in exactly one of these, each tied to the placement it was requested for.
 */
sealed class FairBidResult {
    data class Success(
        val placementId: String,
        val winningPartnerId: String,
        val ecpm: Double,
        val requestId: String,
        val internalImpressionId: String,
        val impressionData: ImpressionData
    ) : FairBidResult()

    /**
     * Carries the placement so a failure can be matched to its request.
     */
    data class Error(val placementId: String, val reason: Reason) : FairBidResult()
}

// Sent with the show so FairBid's impression can be matched to the xifa and to this load
internal fun FairBidResult.Success.toCustomParams(xifa: String): Map<String, String> =
    mapOf("x3m_impression_id" to internalImpressionId, "xifa" to xifa)
