/*
 * Keeps per-placement ecpm histories, request counts, recent request round-trip latencies and
 * initialized networks in concurrent in-memory collections. The store registers itself with the
 * session manager during construction, so every session change reaches sessionChanged. With the
 * client session toggle on, the id comes from the manager and a change wipes the per-session data
 * but keeps initialized networks. With the toggle off, the id is a random value fixed for this
 * instance's lifetime and nothing is reset.
 */
package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.domain.initialization.SessionChangeObserver
import com.drabenex.xmediator.core.domain.initialization.SessionManager
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

@Suppress("UseDataClass")
/*
 * Responsible for storing stats in memory.
 * Ecpms, latencies and request counts are reset on a session change
 * when the client session id for stats is enabled.
 */
internal class StatsSessionStore(
    private val sessionManager: SessionManager
) : SessionChangeObserver {

    private val placementIdEcpmsMap = ConcurrentHashMap<String, ConcurrentLinkedQueue<Float>>()
    private val initializedNetworksMap = ConcurrentHashMap<String, Long>()
    private val roundTripLatencies = ConcurrentLinkedQueue<Long>()
    private val placementIdRequestsCount = ConcurrentHashMap<String, AtomicInteger>()
    private val legacySessionId: String = UUID.randomUUID().toString()

    init {
        sessionManager.addSessionChangeObserver(this)
    }

    fun getSessionId(): String =
        if (XMediatorToggles.isClientSessionIdForStatsEnabled) {
            sessionManager.sessionId
        } else {
            legacySessionId
        }

    fun addSuccessEcpm(placementId: String, ecpm: Float) {
        // The queue is fetched or created without a lock; if another thread inserts first,
        // putIfAbsent returns that queue and it is used, so no ecpm lands in a discarded queue.
        val list = placementIdEcpmsMap[placementId] ?: run {
            val newQueue = ConcurrentLinkedQueue<Float>()
            val existingQueue = placementIdEcpmsMap.putIfAbsent(placementId, newQueue)
            existingQueue ?: newQueue
        }
        list.add(ecpm)
        // Drops the oldest value once the size passes 100, keeping roughly the latest hundred.
        list.keepLastFloat(100)
    }

    fun addRequestRoundTripLatency(latency: Long) {
        roundTripLatencies.offer(latency)
        roundTripLatencies.keepLastLong(10)
    }

    fun addInitializedNetwork(network: String, rtt: Long = 0) {
        initializedNetworksMap[network] = rtt
    }

    /**
     * Starts a placement at zero only if it is absent and then increments atomically, so the first
     * call leaves the count at 1.
     */
    fun incrementRequestCount(placementId: String) {
        // store: initialize value
        placementIdRequestsCount.putIfAbsent(placementId, AtomicInteger(0))

        // update value
        placementIdRequestsCount[placementId]?.incrementAndGet()
    }

    fun getRequestCount(placementId: String): Int? =
        placementIdRequestsCount[placementId]?.get()

    fun getAverageRequestRoundTripLatency(): Long? =
        if (roundTripLatencies.isEmpty()) null
        else roundTripLatencies.average().toLong()

    /**
     * Averages the rtt of every initialized network, including the default 0 stored for networks
     * added without one.
     */
    fun getAverageInitRoundTripLatency(): Long? =
        if (initializedNetworksMap.isEmpty()) null
        else initializedNetworksMap.values.average().toLong()


    fun getInitializedNetworks(): List<String> = initializedNetworksMap.keys.toList()

    fun getInitializedNetworksDetailed(): Map<String, Long> = initializedNetworksMap

    fun getSuccessEcpms(placementId: String): List<Float> = placementIdEcpmsMap[placementId]?.toList().orEmpty()

    override fun sessionChanged() {
        if (XMediatorToggles.isClientSessionIdForStatsEnabled) {
            resetStats()
        }
    }

    private fun resetStats() {
        placementIdEcpmsMap.clear()
        roundTripLatencies.clear()
        placementIdRequestsCount.clear()
    }
}
