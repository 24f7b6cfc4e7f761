/*
 * Binds the FairBid bidder base class to rewarded ads. Availability, impression data and requests
 * go to the static Rewarded API for a placement, and listener registration goes to the
 * RewardedManager singleton.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter.bidder

import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.adapter.RewardedManager
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Rewarded

internal class FairBidRewardedBidderAdapter(
    bidderConfiguration: BidderConfiguration
) : FairBidBidderAdapter(bidderConfiguration) {

    /**
     * Prefixes this adapter's log lines, as in "RewardedBidding doRequest: <placement>".
     */
    override val tag: String = "RewardedBidding"

    override fun getAdManager(): RewardedManager = RewardedManager
    override fun isAvailable(placementId: String): Boolean = Rewarded.isAvailable(placementId)
    override fun getImpressionData(placementId: String): ImpressionData? = Rewarded.getImpressionData(placementId)

    /**
     * Logs and then fires the request; no result comes back from this call.
     */
    override fun doRequest(placementId: String) {
        XMediatorLogger.info(Category.fairBid) { "$tag doRequest: $placementId" }
        Rewarded.request(placementId)
    }
}
