/*
 * Adapts a FairBid rewarded placement to the mediation RewardedAdapter contract. onLoad claims the
 * placement in RewardedManager and registers the private listener. It then either reports
 * availability at once (v2) or issues a request whose outcome arrives through that listener. Load
 * results go to loadListener, show and click events to showListener, and rewards to
 * rewardListener. onDestroy releases the claim only if this instance made it.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter.mediation

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.adapter.RewardedManager
import com.drabenex.xmediator.mediation.fairbid.domain.contract.FairBidCustomListener
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidLoadParams
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidResult
import com.drabenex.xmediator.mediation.fairbid.domain.entities.toCustomParams
import com.drabenex.xmediator.mediation.fairbid.domain.entities.Reason
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.fyber.fairbid.ads.Rewarded
import com.fyber.fairbid.ads.ShowOptions

class FairBidRewardedAdapter(
    private val loadParams: FairBidLoadParams,
    xifa: String
) : RewardedAdapter() {

    private val tag = "Rewarded"
    private val placementId = loadParams.placementId
    private val xifa = xifa

    /**
     * True only once this instance has registered its listener, so onDestroy never unregisters a
     * listener that another adapter holds for the same placement.
     */
    private var isRegistered = false
    /**
     * Filled by onAvailable and sent with every show; on the v2 path nothing fills it, so show
     * passes an empty map.
     */
    private val customParams = mutableMapOf<String, String>()

    /**
     * Asks the SDK directly rather than relying on earlier callbacks, so it can change between
     * load and show.
     */
    override fun isReady(): Boolean = Rewarded.isAvailable(placementId)

    override fun onLoad() {
        XMediatorLogger.info(Category.fairBid) { "$tag Requesting $placementId" }

        when {
            // Only one listener per placement at a time; a second adapter fails with reason
            // "already_used", from Reason.ALREADY_USED.name lowercased.
            RewardedManager.isAlreadyRegistered(placementId) -> notifyAlreadyUsedError()
            else -> {
                // Set before registering so that onDestroy cleans up even if the load later fails.
                isRegistered = true
                RewardedManager.registerMediationListener(placementId, listener)

                // The v2 path issues no request and answers synchronously from current
                // availability, but the registered listener still receives the show, click, reward
                // and hide events.
                if (loadParams.isFairBidV2) {
                    if (Rewarded.isAvailable(placementId)) {
                        loadListener?.onLoaded()
                        XMediatorLogger.info(Category.fairBid) { "$tag onLoaded isAvailable $placementId v2" }
                    } else {
                        loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed())
                        XMediatorLogger.info(Category.fairBid) { "$tag onFailedToLoad isNotAvailable $placementId v2" }
                    }
                } else {
                    // The result comes back asynchronously through listener.onAvailable or
                    // listener.onUnavailable.
                    Rewarded.request(placementId)
                }
            }
        }
    }

    override fun onShowed(activity: Activity) {
        Rewarded.show(placementId, ShowOptions().apply {
            customParameters = customParams
        }, activity)
    }

    override fun onDestroy() {
        XMediatorLogger.info(Category.fairBid) { "$tag onDestroy placementId: $placementId" }
        if (isRegistered) {
            RewardedManager.unregisterMediationListener(placementId)
        }
    }

    /**
     * Initialized at construction, so it already exists when onLoad hands it to RewardedManager.
     */
    private val listener = object : FairBidCustomListener {

        override fun onAvailable(fairBidResult: FairBidResult.Success) {
            // Merged before onLoaded fires so that a show triggered by that callback already
            // carries the parameters.
            customParams.putAll(fairBidResult.toCustomParams(xifa))
            loadListener?.onLoaded()
        }

        override fun onUnavailable(fairBidResult: FairBidResult.Error) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed())
        }

        override fun onClick(placementId: String) {
            showListener?.onClicked()
        }

        override fun onShow(fairBidResult: FairBidResult.Success) {
            XMediatorLogger.info(Category.fairBid) { "$tag onShow placementId: $placementId with xifa -> $xifa" }
            showListener?.onShowed()
        }

        override fun onShowFailure(fairBidResult: FairBidResult.Error) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed())
        }

        override fun onEarnReward(placementId: String) {
            rewardListener?.onEarnReward()
        }

        override fun onHide(placementId: String) {
            showListener?.onDismissed()
        }
    }

    private fun notifyAlreadyUsedError() {
        loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = Reason.ALREADY_USED.name.lowercase()))
    }
}
