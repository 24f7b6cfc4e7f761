/*
 * Ties one core Banner to a placement id and forwards its load, impression and click events to the
 * shared BannerEventNotifier under that id. The listener is installed in init, before load can be
 * called. Load failures are dropped here, so notifier listeners never hear of them.
 */
package com.weldedor.android.xmediator.core.banner

import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult

internal class BannerWrapper(
    placementId: String,
    eventNotifier: BannerEventNotifier,
    private val banner: Banner,
) {
    /**
     * Read through to the banner each time; it is nullable.
     */
    val view: View?
        get() = banner.view

    init {
        banner.listener = object : Banner.Listener {
            override fun onLoaded(loadResult: LoadResult) = eventNotifier.onLoaded(placementId, loadResult)

            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {}

            override fun onImpression(impressionData: ImpressionData) = eventNotifier.onImpression(placementId, impressionData)

            override fun onClicked() = eventNotifier.onClicked(placementId)
        }
    }

    fun load() = banner.load()
}
