/*
 * Counts down to a callback and pauses the countdown while the app is in the background,
 * continuing from the time left when it returns to the foreground. Collecting the visibility flow
 * in the shared scope calls pause on Background and resume on Foreground. Schedule starts a
 * coroutine that takes one interval off remainingTime per tick until it is no longer positive. The
 * saved callback and remainingTime let resume restart the countdown, and cancel clears both.
 */
package com.drabenex.xmediator.core.domain.core

import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class AppVisibilityAwareTimer(
    private val coroutineScope: CoroutineScope,
    private val interval: Long = 200,
    private val taskName: String,
    private val uuid: String,
    appVisibilityState: AppVisibilityState = AppVisibilityState()
) {

    private var job: Job? = null
    private var savedCallback: (() -> Unit)? = null

    /**
     * Decreases in whole interval steps, so with time 500 and interval 200 the loop ticks at 500,
     * 300 and 100 and fires after about 600 ms.
     */
    val remainingTime = AtomicLong(0L)

    /**
     * Starts true, so schedule launches at once until a Background event arrives; while false,
     * schedule only stores the time and callback.
     */
    private var resumed = true

    init {
        appVisibilityState.appVisibilityFlow
            .onEach {
                when (it) {
                    AppVisibility.Foreground -> {
                        resume()
                    }
                    AppVisibility.Background -> {
                        pause()
                    }
                    else -> {
                        // nothing
                    }
                }
            }.launchIn(coroutineScope)
    }

    fun schedule(time: Long, callback: () -> Unit) {
        job?.cancel()
        remainingTime.set(time)
        savedCallback = callback
        if (resumed) {
            log {
                "Scheduling $taskName in $time ms"
            }
            job = coroutineScope.launch {
                while ((remainingTime.get()) > 0L) {
                    delay(interval)
                    remainingTime.addAndGet(-interval)
                }
                log {
                    "Triggering $taskName..."
                }
                callback()
                // This resolves to the timer's own cancel, which clears the saved callback so a
                // later resume can't fire it again.
                cancel()
            }
        }
    }

    fun pause() {
        log {
            "$taskName is now paused"
        }
        resumed = false
        job?.cancel()
    }

    fun cancel() {
        savedCallback = null
        remainingTime.set(0L)
        if (job?.isActive == true) {
            log {
                "$taskName has been stopped"
            }
            job?.cancel()
        }
    }

    fun resume() {
        log {
            "$taskName is now resumed"
        }
        resumed = true
        // A running countdown is kept, not restarted, so the time it has already counted down is
        // not reset.
        if (job?.isActive == true)
            return

        // After cancel the callback is null, so nothing restarts.
        savedCallback?.let { callback ->
            schedule(remainingTime.get(), callback)
        }
    }

    private fun log(message: () -> String) {
        XMediatorLogger.debug(Category.banner) {
            "($uuid) ${message()}"
        }
    }
}
