/*
 * Wraps a FullScreenCustomAdapter as an interstitial. onLoad forwards the load listener and params
 * to it only when the activity is still alive and no other instance holds the unit id. onShowed
 * hands over the show listener and shows the ad. A unit id claimed in onLoad stays in the shared
 * companion set until the same instance's onDestroy, so any other instance asking for that unit in
 * between gets ALREADY_LOADED.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import java.lang.ref.WeakReference

internal class MintegralInterstitialAdapter(
    private val loadParams: MintegralLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val fullScreenCustomAdapter: FullScreenCustomAdapter
) : InterstitialAdapter() {

    companion object {
        // Unit ids held by any instance, so the same unit is not loaded twice at once
        private val adUnitsInUse = hashSetOf<String>()
    }

    /**
     * Set only when this instance claims the unit id, so onDestroy never frees an id held by
     * another instance.
     */
    private var wasAdded = false

    override fun isReady(): Boolean =
        fullScreenCustomAdapter.isReady()

    override fun onLoad() {
        val activity = activityWeakReference.get()
        val unitId = loadParams.unitId
        when {
            // The activity may have been collected since the weak reference was made; no unit id
            // is claimed on this path.
            activity == null -> {
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        reason = "MISSING_ACTIVITY"
                    )
                )
            }

            adUnitsInUse.contains(unitId) -> {
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        reason = "ALREADY_LOADED"
                    )
                )
            }

            else -> {
                wasAdded = true
                adUnitsInUse.add(unitId)
                loadFullscreen(activity)
            }
        }
    }

    private fun loadFullscreen(activity: Activity) {
        // Passes the loadListener held at this moment, so a listener assigned after load starts is
        // not forwarded.
        fullScreenCustomAdapter.setLoadListener(loadListener)
        fullScreenCustomAdapter.load(activity, loadParams)
    }

    override fun onShowed(activity: Activity) {
        fullScreenCustomAdapter.setShowListener(showListener)
        fullScreenCustomAdapter.show()
    }

    override fun onDestroy() {
        if (wasAdded) {
            adUnitsInUse.remove(loadParams.unitId)
            fullScreenCustomAdapter.destroy()
        }
    }
}
