/*
 * Supplies the fixed log text for when the viewability config is missing.
 */
package com.drabenex.xmediator.core.api

internal object BannerScheduleImpressionTrackerConfigClosure1x1 : () -> String {
    override fun invoke(): String = "Banner viewability config is null, using default."
}
