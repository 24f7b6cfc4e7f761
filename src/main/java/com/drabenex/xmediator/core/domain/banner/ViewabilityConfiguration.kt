/*
 * Bundles the settings for a viewability check and provides a default instance.
 */
package com.drabenex.xmediator.core.domain.banner

import kotlin.time.Duration.Companion.seconds

data class ViewabilityConfiguration(
    val time: Long,
    val interval: Long,
    val minVisibleArea: VisibleArea,
    val useNetworkCallback: Boolean,
    val viewErrorThreshold: Long,
) {
    companion object {
        /**
         * The default uses 1000 ms for both time and the error threshold, a 100 ms interval, a
         * one-point minimum visible area, and no network callback.
         */
        val default = ViewabilityConfiguration(
            time = 1.seconds.inWholeMilliseconds,
            interval = 100L,
            minVisibleArea = VisibleArea.Points(1L),
            useNetworkCallback = false,
            viewErrorThreshold = 1.seconds.inWholeMilliseconds
        )
    }
}
