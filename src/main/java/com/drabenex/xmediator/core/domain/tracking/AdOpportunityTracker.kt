/*
 * Counts readiness checks and show failures for one ad opportunity, and times the checks from the
 * moment the tracker is created. Ready and not-ready checks both update the first and last check
 * times, while show failures only add to their own count. generateReport copies the current values
 * into an AdOpportunityReport.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.core.TimeProvider
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class AdOpportunityTracker(
    private val timeProvider: TimeProvider = DIComponent.timeMeasurementTimeProvider
) {
    private var readyChecks = 0
    private var notReadyChecks = 0
    private var failToShows = 0
    private var timeUntilFirstCheck: Duration? = null
    private var timeUntilLastCheck: Duration? = null

    /**
     * Read once at construction, so every duration is measured from the tracker's creation.
     */
    private val timeStart: Duration = now()

    fun trackReady() {
        readyChecks++
        updateTimes()
    }

    fun trackNotReady() {
        notReadyChecks++
        updateTimes()
    }

    fun trackFailToShow() {
        failToShows++
    }

    fun generateReport(): AdOpportunityReport {
        return AdOpportunityReport(
            readyChecks = readyChecks,
            notReadyChecks = notReadyChecks,
            failToShows = failToShows,
            timeUntilFirstCheck = timeUntilFirstCheck,
            timeUntilLastCheck = timeUntilLastCheck,
        )
    }

    private fun updateTimes() {
        // Only the first check sets this; later checks move only the last time. Example: a start
        // at 0 with checks at 200 ms and 900 ms gives a first time of 200 ms and a last time of
        // 900 ms.
        if (timeUntilFirstCheck == null) {
            timeUntilFirstCheck = timeSinceStart()
        }
        timeUntilLastCheck = timeSinceStart()
    }

    private fun timeSinceStart(): Duration {
        return now() - timeStart
    }

    private fun now(): Duration {
        // The provider's milliseconds become a Duration so they can be subtracted from timeStart.
        return timeProvider.nowInMilliseconds().toDuration(DurationUnit.MILLISECONDS)
    }
}
