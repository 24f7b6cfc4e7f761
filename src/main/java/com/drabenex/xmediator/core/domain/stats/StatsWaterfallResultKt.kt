package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.infrastructure.room.WaterfallResultEntity
import java.util.Locale

/**
 * Builds a database entity from the logic object for waterfall results.
 */
fun StatsWaterfallResult.toWaterfallResultEntity(timestamp: Long, sessionCounter: Long): WaterfallResultEntity =
    WaterfallResultEntity(
        adType = adType,
        network = network.lowercase(Locale.US),
        ecpm = ecpm,
        latency = latency,
        timestamp = timestamp,
        sessionCounter = sessionCounter,
        placementId = placementId,
    )
