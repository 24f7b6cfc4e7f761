// Stand-in for the HyprMX SDK's placements (com.hyprmx.android.sdk.placement), which no registry serves: the
// members mediation/hyprmx calls. loadAd() makes a named placement available on the main Looper (a blank name is
// not available); showAd() puts the ad over the resumed activity, its close control rewards and closes it.
package com.hyprmx.android.sdk.placement

import com.hyprmx.android.sdk.core.HyprMXErrors
import standin.ads.currentActivity
import standin.ads.fullScreenAd
import standin.ads.onMain
import standin.ads.showFullScreen

interface RewardedPlacementListener {
    fun onAdAvailable(placement: Placement)
    fun onAdNotAvailable(placement: Placement)
    fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int)
    fun onAdStarted(placement: Placement)
    fun onAdClosed(placement: Placement, finished: Boolean)
    fun onAdDisplayError(placement: Placement, hyprMXError: HyprMXErrors)
    fun onAdExpired(placement: Placement)
}

class Placement internal constructor(val name: String) {
    /** Only rewarded-style placements are modelled: the callers listen with a RewardedPlacementListener. */
    val type = "REWARDED"

    var isAdAvailable = false
        private set

    private var listener: RewardedPlacementListener? = null

    fun setPlacementListener(listener: RewardedPlacementListener?) {
        this.listener = listener
    }

    fun loadAd() = onMain {
        isAdAvailable = name.isNotBlank()
        if (isAdAvailable) listener?.onAdAvailable(this) else listener?.onAdNotAvailable(this)
    }

    /** Reports onAdDisplayError when no ad is available (not loaded, or already shown) or no activity is resumed. */
    fun showAd() {
        val activity = currentActivity()
        if (!isAdAvailable || activity == null) return listener?.onAdDisplayError(this, HyprMXErrors.DISPLAY_ERROR) ?: Unit
        isAdAvailable = false
        activity.showFullScreen(fullScreenAd(activity, "HyprMX ad $name", {}) {
            listener?.onAdRewarded(this, name, 1)
            listener?.onAdClosed(this, true)
        })
        listener?.onAdStarted(this)
    }
}
