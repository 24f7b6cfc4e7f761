/*
 * Bids on a FairBid banner placement by showing the banner into a new FrameLayout sized from the
 * configuration, with refresh turned off. The base FairBidBidderAdapter runs the request and calls
 * onResult. On success this class hides the SDK banner and resumes the continuation with a bidder
 * adapter built over a freshly sized container. It then removes the bidding listener from the
 * shared BannerManager. isAvailable always returns false, so bids never come from cached
 * availability, and impression data is whatever BannerManager last recorded for the placement.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter.bidder

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.FrameLayout

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.adapter.BannerManager
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidResult
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.drabenex.xmediator.mediation.fairbid.utils.getBidderAdapter
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.banner.BannerOptions

internal class FairBidBannerBidderAdapter(
    bidderConfiguration: BannerBidderConfiguration,
    private val activity: Activity
) : FairBidBidderAdapter(bidderConfiguration) {

    override val tag: String = "BannerBidding"

    override fun getAdManager(): BannerManager = adManager
    /**
     * Because this is always false, loadAd in the base class never takes the cached-availability
     * branch for banners and calls doRequest unless the placement is already registered.
     */
    override fun isAvailable(placementId: String): Boolean = false
    override fun getImpressionData(placementId: String): ImpressionData? {
        val lastImpressionData = getAdManager().getLastImpressionData(placementId)
        XMediatorLogger.info(Category.fairBid) { "$tag getImpressionData: $lastImpressionData" }
        return lastImpressionData
    }

    /**
     * This holds the same value the base class passes to doRequest, since both come from
     * bidSlot.bidID; the Success branch of onResult uses this field.
     */
    private val placementId = bidderConfiguration.bidSlot.bidID
    private val bidSlot = bidderConfiguration.bidSlot
    private val bannerSize = bidderConfiguration.bannerSize
    /**
     * BannerManager is used without being constructed, so it is a single object, and its listeners
     * and last impression data are shared by all banner bidders.
     */
    private val adManager = BannerManager

    override fun doRequest(placementId: String) {
        XMediatorLogger.info(Category.fairBid) { "$tag doRequest: $placementId" }

        // Refresh is off so the SDK does not keep loading new banners into the container after the
        // bid. The bid result arrives later through the listener registered in loadAd, not from
        // this call.
        Banner.show(
            placementId,
            BannerOptions()
                .placeInContainer(getViewGroup())
                .setRefreshMode(BannerOptions.RefreshMode.OFF),
            activity
        )
    }

    override fun onResult(
        bidResult: FairBidResult,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>
    ) {
        when (bidResult) {
            is FairBidResult.Error -> {
                super.onResult(bidResult, safeContinuation)
            }
            is FairBidResult.Success -> {
                XMediatorLogger.info(Category.fairBid) { "$tag FairBidResult.Success: $placementId" }
                // The banner shown for the bid is hidden before a new container is handed back.
                // The continuation is resumed before the listener is unregistered, the same order
                // the base class uses.
                Banner.hide(placementId)
                safeContinuation.resume(
                    bidResult.getBidderAdapter(
                        bidSlot = bidSlot,
                        viewGroup = getViewGroup()
                    )
                )
                adManager.unregisterBiddingListener(bidResult.placementId)
            }
        }
    }

    private fun getViewGroup(): ViewGroup {
        // Each call creates a new container, so the view given to Banner.show in doRequest is not
        // the one passed to getBidderAdapter.
        val viewGroup = FrameLayout(activity)
        val layoutParams = FrameLayout.LayoutParams(
            dpToPx(bannerSize.width),
            dpToPx(bannerSize.height)
        )
        viewGroup.layoutParams = layoutParams
        return viewGroup
    }

    private fun dpToPx(dp: Int): Int {
        // The conversion uses the system display metrics, and toInt truncates. For example, 320 dp
        // at density 2.0 gives 640 px, and 50 dp at density 1.5 gives 75 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics)
            .toInt()
    }
}
