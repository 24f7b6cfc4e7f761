/*
 * Resumes the banner only while the app is in the foreground and the banner's view is shown, and
 * pauses it otherwise, by combining both visibility flows into one boolean.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class BannerLifecycleHandler(
    private val appVisibilityState: AppVisibilityState = AppVisibilityState()
) {

    suspend fun initialize(banner: Banner) {
        // Suspends until the launched collection ends or the caller is cancelled; banner.viewable
        // must be non-null.
        coroutineScope {
            appVisibilityState.appVisibilityFlow
                .combine(banner.viewable!!.beingShownFlow) { appVisibility, viewVisibility ->
                    appVisibility == AppVisibility.Foreground && viewVisibility == ViewVisibility.Shown
                }
                .distinctUntilChanged()
                .onEach { if (it) banner.resume() else banner.pause() }
                .launchIn(this)
        }
    }
}
