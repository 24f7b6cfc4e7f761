/*
 * Binds the FairBid bidder base class to interstitial ads. Availability, impression data and
 * requests go to the static Interstitial API for a placement, and listener registration goes to
 * the InterstitialManager singleton.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter.bidder

import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.adapter.InterstitialManager
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Interstitial

internal class FairBidInterstitialBidderAdapter(
    bidderConfiguration: BidderConfiguration
) : FairBidBidderAdapter(bidderConfiguration) {

    /**
     * Prefixes this adapter's log lines, as in "InterstitialBidding doRequest: <placement>".
     */
    override val tag: String = "InterstitialBidding"

    override fun getAdManager(): InterstitialManager = InterstitialManager
    override fun isAvailable(placementId: String): Boolean = Interstitial.isAvailable(placementId)
    override fun getImpressionData(placementId: String): ImpressionData? = Interstitial.getImpressionData(placementId)

    /**
     * Logs and then fires the request; no result comes back from this call.
     */
    override fun doRequest(placementId: String) {
        XMediatorLogger.info(Category.fairBid) { "$tag doRequest: $placementId" }
        Interstitial.request(placementId)
    }
}
