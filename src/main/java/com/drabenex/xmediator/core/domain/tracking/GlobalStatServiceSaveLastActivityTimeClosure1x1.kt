/*
 * Stores each received duration as the service's last activity time, replacing the previous value.
 */
package com.drabenex.xmediator.core.domain.tracking

import kotlin.time.Duration

internal class GlobalStatServiceSaveLastActivityTimeClosure1x1(private val service: GlobalStatService) : (Duration) -> Unit {

    override fun invoke(duration: Duration) {
        service.lastActivityTime = duration
    }

}
