package com.drabenex.xmediator.core.domain.tracking

import kotlin.time.Duration

/**
 * Public data class, while the report and reporter that carry it are internal.
 */
@Suppress("UNUSED")
data class LifetimeStatsReport(

    // Time since the first activity.
    val timeSinceFirstActivity: Duration,

    // Time since the last activity.
    val timeSinceLastActivity: Duration,

    // Number of sessions.
    val sessionCount: Int

)
