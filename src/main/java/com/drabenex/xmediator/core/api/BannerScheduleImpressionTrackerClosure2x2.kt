/*
 * Formats an impression tracking error as a log line with its code and message, both read when the
 * closure is invoked.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.banner.ImpressionResult

internal class BannerScheduleImpressionTrackerClosure2x2(private val impressionResult: ImpressionResult.Error) : () -> String {
    override fun invoke(): String = "Impression result error: code=${impressionResult.code}, message=${impressionResult.message}"
}
