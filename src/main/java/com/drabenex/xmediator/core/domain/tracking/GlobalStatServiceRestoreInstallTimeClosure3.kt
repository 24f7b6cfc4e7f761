/*
 * Stores each received duration as the service's install time, replacing the previous value.
 */
package com.drabenex.xmediator.core.domain.tracking

import kotlin.time.Duration

internal class GlobalStatServiceRestoreInstallTimeClosure3(private val service: GlobalStatService) : (Duration) -> Unit {

    override fun invoke(duration: Duration) {
        service.installTime = duration
    }

}
