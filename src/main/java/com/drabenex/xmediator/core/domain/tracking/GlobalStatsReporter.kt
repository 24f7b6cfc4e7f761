/*
 * Declares how a global statistics report is produced without arguments.
 */
package com.drabenex.xmediator.core.domain.tracking

internal interface GlobalStatsReporter {
    fun generateReport(): GlobalStatsReport
}
