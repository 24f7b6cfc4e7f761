/*
 * Declares one internal factory method that builds a RefreshTimer from a coroutine context, a task
 * name, a uuid and a StateFlow of ViewVisibility.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.banner.RefreshTimer
import com.drabenex.xmediator.core.domain.banner.ViewVisibility
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.StateFlow

internal interface RefreshTimerFactory {
    fun create(
        coroutineContext: CoroutineContext,
        taskName: String,
        uuid: String,
        viewVisibilityStateFlow: StateFlow<ViewVisibility>,
    ): RefreshTimer
}
