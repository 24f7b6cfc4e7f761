/*
 * Runs a subscribed callback once a scheduled delay has counted down, pausing while the visibility
 * flow reports false and resuming when it reports true. schedule launches a coroutine that
 * subtracts interval from remainingTime on each tick. pause cancels that job but keeps the
 * remaining time, and resume reschedules from it only if a callback has been subscribed. Once the
 * timer fires, completed stays true, so a later subscriber is called at once.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class RefreshTimer(
    private val coroutineContext: CoroutineContext,
    private val taskName: String,
    private val uuid: String,
    private val interval: Long = 200,
    visibilityFlow: Flow<Boolean>
) {

    private var job: Job? = null
    private var savedCallback: (() -> Unit)? = null
    private val coroutineScope = CoroutineScope(coroutineContext)
    private var remainingTime: AtomicLong = AtomicLong(0)
    private var resumed = true

    init {
        // Repeated equal visibility values are dropped, so only actual changes call pause or
        // resume.
        visibilityFlow
            .distinctUntilChanged()
            .onEach { if (it) resume() else pause() }
            .launchIn(coroutineScope)
    }

    fun schedule(time: Long) {
        job?.cancel()
        remainingTime.set(time)
        completed = false
        if (resumed) {
            log { "Scheduling $taskName in $time ms" }
            job = coroutineScope.launch {
                // The timer fires only after whole ticks, so the delay rounds up to a multiple of
                // interval: a time of 500 with an interval of 200 leaves 300, then 100, then -100,
                // firing after 600 ms.
                while (remainingTime.get() > 0) {
                    delay(interval)
                    remainingTime.addAndGet(-interval)
                }
                log { "Triggering $taskName..." }
                savedCallback?.invoke()
                completed = true
                // After firing, the timer clears its callback and cancels the whole context,
                // including the visibility collector.
                this@RefreshTimer.cancel()
            }
        }
    }

    fun subscribe(callback: () -> Unit) {
        if (completed) callback()
        savedCallback = callback
    }

    var completed: Boolean = false
        private set

    fun pause() {
        log { "$taskName is now paused" }
        resumed = false
        job?.cancel()
    }

    fun cancel() {
        savedCallback = null
        remainingTime.set(0)
        if (job?.isActive == true) {
            log { "$taskName has been stopped" }
            job?.cancel()
        }
        coroutineContext.cancel()
    }

    fun resume() {
        log { "$taskName is now resumed" }
        resumed = true
        // A live job is already counting down the remaining time.
        if (job?.isActive == true) return
        savedCallback?.let { schedule(remainingTime.get()) }
    }

    fun getRemainingTime(): AtomicLong = remainingTime

    private fun log(fn: () -> String) = XMediatorLogger.debug(Category.banner) { "($uuid) ${fn()}" }

    fun forceCompletion() {
        completed = true
        savedCallback?.invoke()
        cancel()
    }
}
