/*
 * Adapts Mintegral's full-screen handler to the adapter contract. load creates a new handler wired
 * to one listener object, whose SDK callbacks are forwarded to the load, show and reward listeners
 * set by the caller. Those listeners are read when callbacks fire, so they can be set at any time,
 * and destroy unhooks and drops the handler.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.mbridge.msdk.out.FullScreenListener
import com.mbridge.msdk.out.MBFullScreenHandler

// A Mintegral interstitial or rewarded ad, through the SDK's full-screen handler
internal class MintegralFullScreenCustomAdapter(private val rewarded: Boolean) : FullScreenCustomAdapter {
    private var handler: MBFullScreenHandler? = null
    private var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null
    private var rewardListener: RewardListener? = null

    private val listener = object : FullScreenListener {
        override fun onLoadSuccess() {
            loadListener?.onLoaded()
        }

        // The SDK reports failures only as text, which goes into errorName with no numeric code.
        override fun onLoadFail(error: String) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = error))
        }

        override fun onAdShow() {
            showListener?.onShowed()
        }

        override fun onShowFail(error: String) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = error))
        }

        override fun onAdClicked() {
            showListener?.onClicked()
        }

        override fun onReward() {
            rewardListener?.onEarnReward()
        }

        override fun onAdClose() {
            showListener?.onDismissed()
        }
    }

    /**
     * False before any load, after destroy, or while the handler reports no ad.
     */
    override fun isReady(): Boolean = handler?.isReady() ?: false

    /**
     * Each call builds a fresh handler for this unit id and the constructor's rewarded choice. The
     * listener is set before load so no callback is missed.
     */
    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        handler = MBFullScreenHandler(activity, loadParams.unitId, rewarded).also {
            it.setListener(listener)
            it.load()
        }
    }

    override fun show() {
        // With no handler, show reports a NOT_LOADED failure instead of doing nothing; an existing
        // handler that is not ready is left to the SDK.
        handler?.show() ?: showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "NOT_LOADED"))
    }

    override fun destroy() {
        handler?.setListener(null)
        handler = null
    }

    override fun setLoadListener(listener: LoadableListener?) {
        loadListener = listener
    }

    override fun setShowListener(listener: AdapterShowListener?) {
        showListener = listener
    }

    override fun setRewardedListener(listener: RewardListener?) {
        rewardListener = listener
    }
}
