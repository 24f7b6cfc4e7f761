/*
 * Runs delayed retry callbacks on timers that pause while the app is in the background and resume
 * otherwise. Each doOnRetry call creates a timer in this service's scope, adds it to the shared
 * list, and removes it before its callback runs; the visibility collector pauses or resumes every
 * timer still in that list.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.buffer.utils.Timer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class RetryService(
    appVisibility: AppVisibilityState,
    dispatchers: CoroutineDispatchers,
    private val timers: MutableList<Timer> = CopyOnWriteArrayList(),
) {

    /**
     * SupervisorJob stops a failing child coroutine from cancelling its siblings, such as the
     * visibility collector.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatchers.main)

    init {
        appVisibility.appVisibilityFlow.onEach { visibility ->
            if (visibility == AppVisibility.Background) {
                pauseTimers()
            } else {
                resumeTimers()
            }
        }.launchIn(coroutineScope)
    }

    suspend fun doOnRetry(timeout: Long, callback: suspend () -> Unit) {
        val timer = Timer(coroutineScope.coroutineContext)
        timers.add(timer)
        timer.schedule(timeout) {
            timers.remove(timer)
            callback()
        }
    }

    private fun resumeTimers() {
        timers.forEach { it.resume() }
    }

    private fun pauseTimers() {
        timers.forEach { it.pause() }
    }
}
