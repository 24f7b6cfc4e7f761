/*
 * Supplies, when invoked, the fixed log text for enabling banner viewability.
 */
package com.drabenex.xmediator.core.api

internal object BannerScheduleImpressionTrackerClosure : () -> String {
    override fun invoke() = "Banner viewability enabled"
}
