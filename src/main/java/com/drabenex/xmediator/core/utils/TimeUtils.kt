/*
 * Computes past epoch-millisecond timestamps, counting back in hours from a lazily created clock
 * provider or in days on a given Calendar.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.domain.core.StandardClockTimeProvider
import java.util.Calendar

private val standardClockTimeProvider: StandardClockTimeProvider by lazy {
    StandardClockTimeProvider()
}

private const val HOUR_IN_MILLIS = 3_600_000L

/**
 * The hour count times a Long constant is computed in Long, so it cannot overflow Int; for
 * example, 2 gives now minus 7,200,000.
 */
val epochHoursFromNow = { hour: Int -> standardClockTimeProvider.nowInMilliseconds() - hour * HOUR_IN_MILLIS }

fun Calendar.getEpochDaysFromNow(days: Int): Long {
    // This changes the receiver itself, so the Calendar stays moved back by the given number of
    // days after the call.
    add(Calendar.DAY_OF_YEAR, -days)
    return timeInMillis
}
