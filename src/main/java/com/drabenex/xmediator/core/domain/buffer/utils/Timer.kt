/*
 * Counts a delay down in fixed ticks on a coroutine and then runs a callback. The remaining time
 * and callback are saved so that pause can stop the countdown and resume can restart it from what
 * is left.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class Timer(
    private val coroutineContext: CoroutineContext,
    private val interval: Long = 200L
) {

    var remainingTime = AtomicLong(0L)
        private set
    private var savedCallback: (suspend () -> Unit)? = null

    private var job: Job? = null
    private var resumed = true

    /**
     * This replaces any earlier countdown. While paused, only the time and callback are stored.
     * Time 500 with interval 200 gives ticks of 300, 100 and -100, so the callback fires after 600
     * ms.
     */
    fun schedule(time: Long, callback: suspend () -> Unit) {
        job?.cancel()
        remainingTime.set(time)
        savedCallback = callback

        if (resumed) {
            job = CoroutineScope(coroutineContext).launch {
                // With a time of zero or less, the callback runs at once, without any delay.
                while (remainingTime.get() > 0) {
                    delay(interval)
                    // A tick cut short by pause is not subtracted.
                    remainingTime.addAndGet(-interval)
                }

                callback()
                // Clears the saved callback after the run, so a later resume does not fire it
                // again.
                this@Timer.cancel()
            }
        }
    }

    /**
     * Keeps remainingTime and savedCallback so that resume can continue.
     */
    fun pause() {
        resumed = false
        job?.cancel()
    }

    fun cancel() {
        savedCallback = null
        remainingTime.set(0L)
        if (job?.isActive == true) {
            job?.cancel()
        }
    }

    fun resume() {
        resumed = true
        if (job?.isActive == true) return

        savedCallback?.let { callback ->
            schedule(remainingTime.get(), callback)
        }
    }
}
