package com.drabenex.xmediator.mediation.fairbid.domain.entities

import com.fyber.fairbid.ads.ImpressionData

internal sealed class FairBidResult {
    data class Success(
        val placementId: String,
        val winningPartnerId: String,
        val ecpm: Double,
        val requestId: String,
        val internalImpressionId: String,
        val impressionData: ImpressionData
    ) : FairBidResult()

    data class Error(val placementId: String, val reason: Reason) : FairBidResult()
}
