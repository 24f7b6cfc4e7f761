/*
 * Creates refresh timers whose visibility input is true only while the app is in the foreground
 * and the banner view is shown. It merges the app-visibility flow with each banner's own
 * view-visibility state flow, so the timer gets a new value whenever either source changes.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.RefreshTimer
import com.drabenex.xmediator.core.domain.banner.ViewVisibility
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine

/**
 * The default argument is evaluated on each construction, so every factory built without one gets
 * its own AppVisibilityState.
 */
internal class DefaultRefreshTimerFactory(
    private val appVisibilityState: AppVisibilityState = AppVisibilityState(),
) : RefreshTimerFactory {
    /**
     * combine emits once both flows have a value. For example, Foreground with any view state
     * other than Shown yields false, and so does Shown while the app is not in the Foreground.
     */
    override fun create(
        coroutineContext: CoroutineContext,
        taskName: String,
        uuid: String,
        viewVisibilityStateFlow: StateFlow<ViewVisibility>
    ): RefreshTimer =
        RefreshTimer(
            coroutineContext,
            taskName,
            uuid,
            visibilityFlow = appVisibilityState.appVisibilityFlow.combine(
                viewVisibilityStateFlow,
                transform = { appVisibility, viewVisibility ->
                    val foreground = appVisibility == AppVisibility.Foreground
                    val shown = viewVisibility == ViewVisibility.Shown
                    foreground and shown
                }
            )
        )
}
