/*
 * Abstraction for pausing the caller for a number of milliseconds.
 */
package com.drabenex.xmediator.core.infrastructure.api.networking

internal interface SleepMillis {
    operator fun invoke(millis: Long)
}
