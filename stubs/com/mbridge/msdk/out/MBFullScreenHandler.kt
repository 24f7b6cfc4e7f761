// Stand-in for Mintegral's full-screen ad handler (com.mbridge.msdk.out), which no registry serves: the members
// mediation/mintegral calls. load() fills the unit on the main Looper once the SDK is initialized; show() puts the
// ad over the handler's activity, a rewarded one rewards when closed (see standin.ads).
package com.mbridge.msdk.out

import android.app.Activity
import com.mbridge.msdk.MBridgeSDK
import standin.ads.fullScreenAd
import standin.ads.onMain
import standin.ads.showFullScreen

interface FullScreenListener {
    fun onLoadSuccess()
    fun onLoadFail(error: String)
    fun onAdShow()
    fun onShowFail(error: String)
    fun onAdClicked()
    fun onReward()
    fun onAdClose()
}

class MBFullScreenHandler(private val activity: Activity, private val unitId: String, private val rewarded: Boolean) {
    private var listener: FullScreenListener? = null
    private var label: String? = null

    fun setListener(listener: FullScreenListener?) {
        this.listener = listener
    }

    fun load() = onMain {
        if (!MBridgeSDK.isInitialized) return@onMain listener?.onLoadFail("NOT_INITIALIZED") ?: Unit
        val ad = if (MBridgeSDK.personalised) "personalised" else "non-personalised"
        label = "Mintegral ${if (rewarded) "rewarded" else "interstitial"} $ad ad $unitId"
        listener?.onLoadSuccess()
    }

    fun isReady() = label != null

    /** Reports onShowFail when no ad is loaded (or it was shown already) or the activity is gone. */
    fun show() {
        val label = label
        if (label == null || activity.isFinishing || activity.isDestroyed) return listener?.onShowFail("NOT_READY") ?: Unit
        this.label = null
        activity.showFullScreen(fullScreenAd(activity, label, { listener?.onAdClicked() }) {
            if (rewarded) listener?.onReward()
            listener?.onAdClose()
        })
        listener?.onAdShow()
    }
}
