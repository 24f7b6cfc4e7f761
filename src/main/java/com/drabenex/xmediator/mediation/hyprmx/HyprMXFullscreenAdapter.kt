/*
 * Connects one HyprMX placement to the mediator's rewarded adapter: onLoad fetches the placement
 * by id, attaches a listener and requests an ad, and the listener forwards HyprMX callbacks to the
 * load, show and reward listeners inherited from RewardedAdapter. A companion set shared by all
 * instances records which placement ids are held, so a second adapter loading the same id fails
 * until the first is destroyed. onDestroy frees the id and detaches the listener only for the
 * instance that claimed it.
 */
package com.drabenex.xmediator.mediation.hyprmx

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.hyprmx.utils.hyprmx
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.RewardedPlacementListener

internal class HyprMXFullscreenAdapter(private val loadParams: HyprMXLoadParams) :
    RewardedAdapter() {

    private var placement: Placement? = null
    /**
     * Set only when this instance claimed the id, so an instance rejected with ALREADY_LOADED
     * never frees an id another instance holds.
     */
    private var wasAdded = false

    /**
     * Stays false until onLoad has fetched a placement.
     */
    override fun isReady(): Boolean = placement?.isAdAvailable ?: false

    override fun onLoad() {
        val id = loadParams.placementId
        if (placementIdInUse.contains(id)) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(reason = "ALREADY_LOADED")
            )
        } else {
            // The id is claimed before the ad request, so an overlapping load for the same id is
            // rejected.
            wasAdded = true
            placementIdInUse.add(id)
            placement = HyprMX.getPlacement(id)
            placement?.setPlacementListener(placementListener)
            placement?.loadAd()
        }
    }

    override fun onShowed(activity: Activity) {
        placement?.showAd()
    }

    override fun onDestroy() {
        if (wasAdded) {
            placementIdInUse.remove(loadParams.placementId)
            placement?.setPlacementListener(null)
        }
    }

    private val placementListener = object : RewardedPlacementListener {
        override fun onAdAvailable(placement: Placement) {
            loadListener?.onLoaded()
        }

        // Every unavailable callback is reported as a no-fill failure, whatever the cause.
        override fun onAdNotAvailable(placement: Placement) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(errorName = HyprMXErrors.NO_FILL.name)
            )
        }

        override fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int) {
            rewardListener?.onEarnReward()
        }

        override fun onAdStarted(placement: Placement) {
            showListener?.onShowed()
        }

        override fun onAdClosed(placement: Placement, finished: Boolean) {
            showListener?.onDismissed()
        }

        override fun onAdDisplayError(placement: Placement, hyprMXError: HyprMXErrors) {
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(errorName = hyprMXError.name)
            )
        }

        // Expiry is only logged, and no listener is notified.
        override fun onAdExpired(placement: Placement) {
            XMediatorLogger.warning(Category.hyprmx) {
                "onAdExpired: ${placement.name}-${placement.type} "
            }
        }
    }

    companion object {
        // Placement ids currently held by an adapter instance
        private val placementIdInUse = hashSetOf<String>()
    }
}
