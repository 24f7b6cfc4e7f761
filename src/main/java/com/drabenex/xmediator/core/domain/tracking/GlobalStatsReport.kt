/*
 * Wraps the lifetime statistics in a single report value.
 */
package com.drabenex.xmediator.core.domain.tracking

internal data class GlobalStatsReport(
    val lifetimeStatsReport: LifetimeStatsReport
)
