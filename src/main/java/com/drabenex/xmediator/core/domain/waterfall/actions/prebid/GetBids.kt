/*
 * Declares the suspending contract for collecting one round of prebid bids as a BidResult.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.domain.prebid.entities.BidResult

internal interface GetBids {
    suspend operator fun invoke(): BidResult
}
