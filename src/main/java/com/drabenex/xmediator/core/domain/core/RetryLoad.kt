/*
 * Schedules a callback on the timer after a delay that starts at the initial value and grows by
 * the multiplier on each call, capped at the maximum; reset cancels the timer and restarts the
 * sequence.
 */
package com.drabenex.xmediator.core.domain.core

import kotlin.math.min

internal class RetryLoad(
    private val configuration: RetryLoadConfiguration.Enabled,
    private val timer: AppVisibilityAwareTimer,
) {

    private var delay: Long = 0

    operator fun invoke(callback: () -> Unit) {
        calculateNextDelay()
        timer.schedule(delay, callback)
    }

    private fun calculateNextDelay() {
        // Zero marks a fresh sequence; banner defaults give 5000, 10000, 20000, 40000, 80000, then
        // 120000.
        delay = if (delay == 0L) {
            configuration.initialDelay.toLong()
        } else {
            (delay * configuration.multiplier).toLong()
        }
        delay = min(delay, configuration.maxDelay.toLong())
    }

    fun reset() {
        timer.cancel()
        delay = 0
    }

}
