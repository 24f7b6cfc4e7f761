/*
 * Blocks the calling thread for the requested time using a coroutine delay.
 */
package com.drabenex.xmediator.core.infrastructure.api.networking

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

internal class SleepMillisDefault : SleepMillis {
    override fun invoke(millis: Long) {
        // runBlocking lets the suspending delay run from this non-suspending invoke.
        runBlocking {
            delay(timeMillis = millis)
        }
    }
}
