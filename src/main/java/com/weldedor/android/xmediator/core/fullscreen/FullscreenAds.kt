/*
 * Public entry point that keeps one auto-loading ad per placement in a concurrent map. load()
 * registers a placement once, and its ad then reloads itself. show() either targets one placement
 * or picks the ready ad with the highest eCPM. An unknown placement yields NotRequested, and a
 * known but unready one yields Loading.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import java.util.concurrent.ConcurrentHashMap

class FullscreenAds<T> internal constructor(private val autoLoadingAdFactory: AutoLoadingAdFactory<T>) {

    private val ads: MutableMap<String, AutoLoadingFullscreen<T>> = ConcurrentHashMap()

    fun load(placementId: String) {
        // Repeated calls for the same placement do nothing, because the existing ad already
        // reloads itself.
        if (ads.containsKey(placementId)) return

        val autoLoadingFullscreen = autoLoadingAdFactory.create(placementId)
        autoLoadingFullscreen.load()
        ads[placementId] = autoLoadingFullscreen
    }

    fun show(placementId: String, activity: Activity): Either<ShowError, Unit> {
        val autoLoadingFullscreen = ads[placementId] ?: return error(ShowError.NotRequested)
        if (!autoLoadingFullscreen.isReady) return error(ShowError.Loading)

        autoLoadingFullscreen.show(activity)
        return success(Unit)
    }

    fun show(activity: Activity): Either<ShowError, Unit> {
        // An empty map means nothing was requested; a non-empty map with no ready ad reports
        // Loading.
        if (ads.isEmpty()) return error(ShowError.NotRequested)
        val ad = selectAdWithMaxEcpm() ?: return error(ShowError.Loading)
        ad.show(activity)
        return success(Unit)
    }

    fun isReady(placementId: String): Boolean = ads[placementId]?.isReady ?: false

    fun isReady(): Boolean = ads.isNotEmpty() && ads.values.any { it.isReady }

    private fun selectAdWithMaxEcpm(): AutoLoadingFullscreen<T>? {
        // Example: A is ready at 1.5, B is ready at 0 (fast, not yet notified) and C is not ready
        // at 3.0, so A is chosen. On a tie, maxByOrNull keeps the first one in iteration order.
        return ads.values.filter { it.isReady }
            .maxByOrNull { it.ecpm }
    }
}
