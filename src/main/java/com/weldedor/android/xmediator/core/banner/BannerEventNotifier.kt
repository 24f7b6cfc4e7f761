/*
 * Fans banner events out to all registered listeners. Every add, remove and dispatch is posted to
 * a single executor, the main thread by default. The listener set is therefore only read or
 * changed on that executor, and registration changes take effect in the same queue as the events.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.fullscreen.MainThreadExecutor
import java.util.concurrent.Executor

internal class BannerEventNotifier(
    private val executor: Executor = MainThreadExecutor(),
) {
    /**
     * A plain set, kept consistent only by confining its access to the executor; adding the same
     * listener twice still delivers each event once.
     */
    private val listeners: MutableSet<BannerAds.Listener> = mutableSetOf()

    fun addListener(listener: BannerAds.Listener) = executor.execute { listeners.add(listener) }

    fun removeListener(listener: BannerAds.Listener) = executor.execute { listeners.remove(listener) }

    fun onLoaded(placementId: String, loadResult: LoadResult) =
        executor.execute { listeners.forEach { it.onLoaded(placementId, loadResult) } }

    fun onClicked(placementId: String) = executor.execute { listeners.forEach { it.onClicked(placementId) } }

    fun onImpression(placementId: String, impressionData: ImpressionData) =
        executor.execute { listeners.forEach { it.onImpression(placementId, impressionData) } }
}
