/*
 * Connects FairBid banners to the mediation BannerAdapter contract. load refuses a placement that
 * already has a listener registered in BannerManager; otherwise it registers its own listener and
 * asks FairBid to show a non-refreshing banner inside the container from the load params. Results
 * come back through that listener: onAvailable checks the placement's latest impression data and
 * reports load and show together, and onUnavailable reports a failure with the lowercased reason.
 * The isRegistered flag is set only when a banner is requested, and destroy relies on it to decide
 * whether to clean up.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter.mediation

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.adapter.BannerManager
import com.drabenex.xmediator.mediation.fairbid.domain.contract.FairBidCustomListener
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidBannerLoadParams
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidResult
import com.drabenex.xmediator.mediation.fairbid.domain.entities.Reason
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.banner.BannerOptions

internal class FairBidBannerAdapter(
    private val loadParams: FairBidBannerLoadParams,
    private val activity: Activity
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware: Boolean = false
    /**
     * Stays null until loadBanner sets it to the container that the banner is placed in.
     */
    override var view: View? = null
    private val viewGroup: ViewGroup = loadParams.viewGroup
    /**
     * Set only in loadBanner. It lets destroy skip cleanup for an adapter that was refused or
     * never loaded, so it does not unregister a listener that another adapter holds for the same
     * placementId.
     */
    private var isRegistered: Boolean = false
    internal val placementId = loadParams.placementId
    internal val tag = "BannerAdapter"

    private val listener = object : FairBidCustomListener {

        override fun onAvailable(fairBidResult: FairBidResult.Success) {
            // The impression data is read from BannerManager for this placement rather than taken
            // from the result; isValidImpression compares the two.
            val lastImpressionData: ImpressionData = BannerManager.getLastImpressionData(placementId)

            XMediatorLogger.info(Category.fairBid) {
                "$tag onAvailable placementId: $placementId impressionData: $lastImpressionData"
            }
            // A load only counts when the last impression pays out and belongs to this result
            if ((lastImpressionData.netPayout > 0.0).not() || isValidImpression(fairBidResult, lastImpressionData).not()) {
                // For example, a netPayout of 0.0 fails the check, as does a v2 impressionId
                // mismatch, and both report "invalid_impression_data".
                XMediatorLogger.info(Category.fairBid) {
                    "$tag onAvailable placementId: $placementId invalid impressionData: $lastImpressionData result: $fairBidResult"
                }
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "invalid_impression_data"))
            } else {
                // onShowed follows onLoaded at once because Banner.show in loadBanner has already
                // placed the banner in the container.
                loadListener?.onLoaded(lastImpressionData.creativeId)
                showListener?.onShowed()
            }
        }

        override fun onUnavailable(fairBidResult: FairBidResult.Error) {
            // The reason enum's constant name is lowercased, so ALREADY_USED would become
            // "already_used".
            val error = fairBidResult.reason.name.lowercase()
            XMediatorLogger.info(Category.fairBid) { "$tag onUnavailable placementId: $placementId impressionData: $error" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = error))
        }

        override fun onClick(placementId: String) {
            showListener?.onClicked()
        }
    }

    override fun load() {
        // A placement that is already registered gets a failure instead of having its existing
        // listener replaced.
        if (BannerManager.isAlreadyRegistered(placementId)) {
            XMediatorLogger.info(Category.fairBid) { "$tag OnLoad placementId: $placementId already registered" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = Reason.ALREADY_USED.name.lowercase()))
        } else {
            loadBanner()
        }
    }

    private fun loadBanner() {
        XMediatorLogger.info(Category.fairBid) { "$tag loadBanner placementId: $placementId requesting" }
        // view and isRegistered are set before the SDK call, so destroy still cleans up even if no
        // callback ever arrives.
        view = viewGroup
        isRegistered = true
        // The listener is registered before Banner.show, so it is in place when results for this
        // placementId are dispatched.
        BannerManager.registerMediationListener(
            placementId,
            listener
        )
        Banner.show(placementId, getBannerOptions(), activity)
    }

    private fun getBannerOptions(): BannerOptions {
        // Turning refresh off keeps the banner that was loaded instead of letting FairBid rotate
        // it.
        return BannerOptions().placeInContainer(viewGroup).setRefreshMode(BannerOptions.RefreshMode.OFF)
    }

    override fun destroy() {
        XMediatorLogger.info(Category.fairBid) { "$tag onDestroy placementId: $placementId | isRegistered: $isRegistered" }
        if (isRegistered) {
            disposeBanner()
        }
    }

    private fun disposeBanner() {
        BannerManager.unregisterMediationListener(placementId)
        // loadParams.placementId is the same value as the placementId field.
        Banner.destroy(loadParams.placementId)
    }

    private fun isValidImpression(fairBidResult: FairBidResult.Success, impressionData: ImpressionData): Boolean {
        // Only v2 compares impressionIds; the v1 path accepts any impression data that passed the
        // payout check.
        return if (loadParams.isFairBidV2) {
            (fairBidResult.impressionData.impressionId == impressionData.impressionId).also {
                XMediatorLogger.info(Category.fairBid) { "$tag isValidImpression $it" }
            }
        } else {
            true
        }
    }
}
