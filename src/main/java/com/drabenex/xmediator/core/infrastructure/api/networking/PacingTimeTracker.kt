/*
 * Contract for starting and querying pacing windows keyed by placement id.
 */
package com.drabenex.xmediator.core.infrastructure.api.networking

internal interface PacingTimeTracker {
    fun activatePacing(placementId: String, pacingTimeout: Long)
    fun isPacingActive(placementId: String): Boolean
}
