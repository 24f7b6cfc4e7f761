/*
 * Declares the stats operations other code calls: recording waterfall results, request counts,
 * latencies and initialized networks, and reading back latencies, network lists and per-placement
 * ad stat maps.
 */
package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal interface StatsRepository {

    fun addWaterfallResult(statsWaterfallResult: StatsWaterfallResult)

    suspend fun getAdStats(placementId: String, adType: AdType): Map<String, Any>

    fun incrementRequestCount(placementId: String)

    fun addRequestRoundTripLatency(latency: Long)

    fun addInitializedNetwork(name: String, rtt: Long)

    fun getRequestNetworkLatency(): Long

    fun getInitNetworkLatency(): Long

    fun getNetworks(): List<String>

    fun getNetworksDetailed(): Map<String, Long>

    fun initLocalStore()
}
