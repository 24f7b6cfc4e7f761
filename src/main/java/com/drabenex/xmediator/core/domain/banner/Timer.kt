/*
 * Counts down a delay in fixed ticks and then runs the callback given to schedule, with pause and
 * resume called directly by the owner. pause cancels the job but keeps remainingTime, and resume
 * restarts from that time with the saved callback. cancel only clears the callback, zeroes the
 * time and stops the job, leaving the context running. Each call to schedule launches in a new
 * scope over the same context.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class Timer(
    private val coroutineContext: CoroutineContext,
    private val interval: Long = 200,
    private val taskName: String,
    private val uuid: String,
) {

    private var job: Job? = null
    private var savedCallback: (() -> Unit)? = null
    private var remainingTime: AtomicLong = AtomicLong(0)
    /**
     * Starts true, so schedule launches at once unless pause was called first. A schedule made
     * while paused only stores the time and callback for resume.
     */
    private var resumed = true

    fun schedule(time: Long, callback: () -> Unit) {
        job?.cancel()
        remainingTime.set(time)
        savedCallback = callback
        if (resumed) {
            log { "Scheduling $taskName in $time ms" }
            job = CoroutineScope(coroutineContext).launch {
                while (remainingTime.get() > 0) {
                    delay(interval)
                    remainingTime.addAndGet(-interval)
                }
                log { "Triggering $taskName..." }
                callback()
                cancel()
            }
        }
    }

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
    }

    fun resume() {
        log { "$taskName is now resumed" }
        resumed = true
        if (job?.isActive == true) return
        // Nothing restarts after cancel, because cancel nulls the saved callback.
        savedCallback?.let { schedule(remainingTime.get(), it) }
    }

    fun getRemainingTime(): AtomicLong = remainingTime

    private fun log(fn: () -> String) = XMediatorLogger.debug(Category.banner) { "($uuid) ${fn()}" }
}
