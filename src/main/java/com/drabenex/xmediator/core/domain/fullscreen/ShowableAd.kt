/*
 * Wraps one loaded waterfall result so a full-screen ad can be checked for readiness, shown, and
 * released. The show and reward listeners held here are copied onto the adapter only inside show,
 * so they must be assigned before show is called. show takes its adapter from
 * waterfallLoaded.consume(), while the readiness check, listener clearing and destroy all act on
 * waterfallLoaded.loadable.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class ShowableAd(val waterfallLoaded: WaterfallLoaded) {

    var showListener: AdapterShowListener? = null
    var rewardListener: RewardListener? = null

    val loadResult: InternalLoadResult
        get() = waterfallLoaded.loadResult

    fun isReady(): Boolean {
        log { "isReady" }
        // Only an InterstitialAdapter can report readiness; any other loadable type yields false.
        return (waterfallLoaded.loadable as? InterstitialAdapter)?.isReady() ?: false
    }

    fun show(activity: Activity) {
        log { "show" }
        val adapter = waterfallLoaded.consume()
        if (adapter is RewardedAdapter) {
            // Listeners are copied here, so a listener set after show is not passed to the
            // adapter.
            adapter.rewardListener = rewardListener
        }
        // An adapter that is not Showable is silently not shown, and no show callback fires.
        if (adapter is Showable) {
            adapter.showListener = showListener
            adapter.show(activity)
        }
    }

    private fun log(message: () -> String) {
        XMediatorLogger.info(Category("AdShowable")) { message() }
    }

    fun clearLoadListener() {
        waterfallLoaded.loadable.loadListener = null
    }

    fun clearShowListener() {
        waterfallLoaded.loadable.let {
            (it as? Showable)?.showListener = null
        }
    }

    fun destroy() {
        // All listeners are nulled on the loadable before its destroy call.
        waterfallLoaded.loadable.apply {
            (this as? RewardedAdapter)?.run {
                rewardListener = null
            }

            (this as? Showable)?.run {
                showListener = null
            }

            loadListener = null
            destroy()
        }
    }
}
