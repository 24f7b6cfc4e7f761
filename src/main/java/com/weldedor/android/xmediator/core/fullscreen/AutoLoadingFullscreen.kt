/*
 * Keeps a fullscreen ad for one placement loaded at all times. load() replaces the wrapped ad and
 * passes this object as its listener, so the wrapper reports back through the callbacks below. A
 * load failure schedules another load through RetryLoad, while a dismissal or a failed show starts
 * a new load at once. A successful load resets the retry state and sets ecpm, the value callers
 * use to rank placements.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.domain.core.RetryLoad
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService

internal class AutoLoadingFullscreen<T> internal constructor(
    private val fullscreenWrapperFactory: FullscreenWrapperFactory<T>,
    private val placementId: String,
    private val retry: RetryLoad,
    private val notifiedEcpmService: NotifiedEcpmService,
): AutoLoadingFullscreenListener {

    /**
     * Null until the first load; after that it always holds the most recent wrapper.
     */
    private var ad: FullscreenWrapper<T>? = null
    /**
     * Zero means no price is known yet: the ad is not loaded, or it came from the fast waterfall
     * and no notification has arrived.
     */
    var ecpm: Float = 0F
        private set

    val isReady: Boolean
        get() {
            return ad?.isReady() ?: false
        }

    fun load() {
        log("started loading")
        // The old wrapper is destroyed and its eCPM subscription dropped first, so a late
        // notification from the previous load cannot overwrite the new ad's value.
        ad?.destroy()
        notifiedEcpmService.unsubscribe(placementId)
        ecpm = 0F
        ad = fullscreenWrapperFactory.create(placementId, this)
        ad?.load()
    }

    fun show(activity: Activity) {
        ad?.show(activity)
    }

    override fun onFailedToLoad() {
        log("failed to load")
        // The block passed to retry calls load() again, which restarts this whole cycle.
        retry {
            logDebug("will retry")
            load()
        }
    }

    override fun onLoaded(loadResult: LoadResult) {
        log("loaded. lid: ${loadResult.lifecycleId}, wid: ${loadResult.waterfallId}")
        // The waterfall type arrives as a string in extras, so it is compared against the enum's
        // name.
        if (loadResult.extras["waterfall_type"] == WaterfallType.FAST.name) {
            log("fast instance loaded")
            ecpm = 0F
            // A fast load has no price yet, so ecpm stays 0 until the service pushes one for this
            // placement.
            notifiedEcpmService.subscribe(placementId) { updateEcpm(it) }
        } else {
            // For example, a success with information.ecpm 1.2 sets 1.2, but a result with no
            // success information falls back to 0.
            ecpm = loadResult.successResultOrNull()?.information?.ecpm ?: 0F
        }
        retry.reset()
    }

    private fun updateEcpm(notifiedEcpm: Float) {
        ecpm = notifiedEcpm
        logDebug("update ecpm")
        // Unsubscribing after the first value means each load accepts only one notified eCPM.
        notifiedEcpmService.unsubscribe(placementId)
    }

    override fun onDismissed() {
        log("ad was dismissed")
        load()
    }

    override fun onFailedToShow() {
        log("failed to show")
        load()
    }

    private fun log(message: String) = XMediatorLogger.info(Category.autoloadingAd) { "${placementId} ${message}" }
    private fun logDebug(message: String) = XMediatorLogger.debug(Category.autoloadingAd) { "${placementId} ${message}" }
}
