/*
 * Callers load the ad with an activity and MintegralLoadParams, check isReady, call show and
 * finally destroy. Load, show and reward events go to listeners that can be replaced at any time.
 */
package com.drabenex.xmediator.mediation.mintegral.domain

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams

// One Mintegral full-screen ad, as the interstitial and rewarded adapters drive it
internal interface FullScreenCustomAdapter {
    fun isReady(): Boolean
    fun load(activity: Activity, loadParams: MintegralLoadParams)
    fun show()
    fun destroy()
    /**
     * Nullable, so passing null detaches the current listener.
     */
    fun setLoadListener(listener: LoadableListener?)
    fun setShowListener(listener: AdapterShowListener?)
    fun setRewardedListener(listener: RewardListener?)
}
