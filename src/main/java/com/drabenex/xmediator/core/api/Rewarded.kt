/*
 * Exposes a rewarded ad as a thin wrapper that passes readiness, loading, showing and destruction
 * on to a single Fullscreen instance. Instances come from create(), which refuses to build one
 * before DIComponent is initialized. The listener property hands one object to the load, show and
 * reward slots of the Fullscreen.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.RewardListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.fullscreen.Fullscreen

class Rewarded(
    private val fullscreen: Fullscreen,
) {
    private val uuid = fullscreen.uuid

    fun isReady(): Boolean = fullscreen.isReady

    /**
     * The getter reads only the load slot and returns null if that slot holds an object that is
     * not a Listener; assigning null clears all three slots.
     */
    var listener: Listener?
        get() = fullscreen.loadListener as? Listener
        set(value) {
            fullscreen.loadListener = value
            fullscreen.showListener = value
            fullscreen.rewardListener = value
        }

    @JvmOverloads
    fun load(customProperties: CustomProperties = CustomProperties()) {
        fullscreen.load(customProperties)
    }

    fun show(activity: Activity) {
        fullscreen.show(activity)
    }

    fun destroy() = fullscreen.destroy()

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(
            activity: Activity,
            placementId: String,
            test: Boolean = false,
            verbose: Boolean = false,
        ): Rewarded {
            // error() throws IllegalStateException here, so no Rewarded is built before
            // initialization.
            if (!DIComponent.isInitialized()) error("XMediator has not been initialized yet. Make sure to call XMediator.initialize()")
            return DIComponent.createRewarded(
                activity = activity,
                placementId = placementId,
                test = test,
                verbose = verbose
            )
        }
    }

    /**
     * Combining the three interfaces lets a single object fill every slot that the listener setter
     * assigns.
     */
    interface Listener : LoadListener, ShowListener, RewardListener
}
