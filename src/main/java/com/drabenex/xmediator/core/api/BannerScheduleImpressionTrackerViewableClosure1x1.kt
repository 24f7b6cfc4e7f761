/*
 * Supplies, when invoked, the fixed log text for a missing viewable value.
 */
package com.drabenex.xmediator.core.api

internal object BannerScheduleImpressionTrackerViewableClosure1x1 : () -> String {
    override fun invoke(): String = "Viewable is null"
}
