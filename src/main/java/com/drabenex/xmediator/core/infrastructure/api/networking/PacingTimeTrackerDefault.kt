/*
 * Keeps one Pacing end time per placement id in a concurrent map, read against an injectable
 * clock.
 */
package com.drabenex.xmediator.core.infrastructure.api.networking

import java.util.concurrent.ConcurrentHashMap

internal class PacingTimeTrackerDefault(
    private val placementIds: ConcurrentHashMap<String, Pacing> = ConcurrentHashMap<String, Pacing>(),
    private val currentTime: () -> Long = { System.currentTimeMillis() },
) : PacingTimeTracker {

    override fun activatePacing(placementId: String, pacingTimeout: Long) {
        // An active window is never extended: activating at 1000 with timeout 500 ends at 1500,
        // and a repeat at 1200 is ignored.
        if (isPacingActive(placementId).not()) {
            placementIds[placementId] = Pacing(currentTime() + pacingTimeout)
        }
    }

    override fun isPacingActive(placementId: String): Boolean {
        // An unknown id reports false.
        return placementIds[placementId]?.isActive(currentTime()) ?: false
    }
}
