/*
 * Supplies, when invoked, the fixed log text for a successful impression result.
 */
package com.drabenex.xmediator.core.api

internal object BannerScheduleImpressionTrackerClosure2x1 : () -> String {
    override fun invoke(): String = "Impression result success."
}
