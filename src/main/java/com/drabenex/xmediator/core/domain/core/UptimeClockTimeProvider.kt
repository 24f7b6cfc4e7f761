/*
 * Supplies milliseconds since boot from the uptime clock, excluding deep sleep.
 */
package com.drabenex.xmediator.core.domain.core

import android.os.SystemClock

class UptimeClockTimeProvider : TimeProvider {

    override fun nowInMilliseconds(): Long = SystemClock.uptimeMillis()
}
