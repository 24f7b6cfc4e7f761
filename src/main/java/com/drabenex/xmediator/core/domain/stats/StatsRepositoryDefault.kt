/*
 * Gathers ad statistics from two sources: an in-memory `StatsSessionStore` for the current session
 * and an optional `StatsLocalStore` for persisted history. Write methods update the session store
 * on the caller's thread and, for waterfall results, also persist on a background coroutine.
 * `getAdStats` merges both sources into one map per placement. `localStore` stays null until
 * `initialize` runs, so local-store calls before then are skipped. Every local-store call goes
 * through `safeCall`, which logs a failure and yields null instead of throwing.
 */
package com.drabenex.xmediator.core.domain.stats

import android.content.Context

import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.domain.CustomKey
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.key
import com.drabenex.xmediator.core.domain.initialization.SessionManager
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.cancellation.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class StatsRepositoryDefault(
    coroutineContext: CoroutineContext = CoroutineDispatchers().io,
    private var localStore: StatsLocalStore? = null,
    private val sessionManager: SessionManager,
) : StatsRepository {

    /**
     * SupervisorJob keeps one failed launched job from cancelling the scope or its other jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + coroutineContext)
    private val sessionStore = StatsSessionStore(sessionManager)

    internal fun initialize(context: Context) {
        // Replaces any earlier store; `initLocalStore` starts it only if it is set by the time the
        // launched block runs.
        localStore = StatsLocalStore.createInstance(context, sessionManager)
    }

    override fun addWaterfallResult(statsWaterfallResult: StatsWaterfallResult) {
        // The session eCPM is recorded at once, while persistence is fire-and-forget, so a failed
        // write only logs a warning.
        sessionStore.addSuccessEcpm(statsWaterfallResult.placementId, statsWaterfallResult.ecpm)
        scope.launch {
            safeCall {
                localStore?.addWaterfallResult(statsWaterfallResult)
            }
        }
    }

    override fun addRequestRoundTripLatency(latency: Long) {
        sessionStore.addRequestRoundTripLatency(latency)
    }

    override fun addInitializedNetwork(name: String, rtt: Long) {
        sessionStore.addInitializedNetwork(name, rtt)
        // After each addition, republishes the full list of initialized networks, not just the new
        // one.
        DeviceProperties.addCustomProperty(
            CustomKey.NETWORK_READY.key() to getNetworks(),
            InfoLevel.LOW
        )
    }

    override fun incrementRequestCount(placementId: String) {
        sessionStore.incrementRequestCount(placementId)
    }

    override suspend fun getAdStats(placementId: String, adType: AdType): Map<String, Any> {
        return withContext(scope.coroutineContext) {
            val statsData = mutableMapOf<String, Any>()
            // Later puts override earlier ones, so a local-store key that matches an eCPM key
            // replaces the session value.
            statsData.putAll(sessionStore.getSuccessEcpms(placementId).toEcpmStatsMap())

            safeCall {
                localStore?.getAdStats(placementId)?.let { localStats -> statsData.putAll(localStats) }
            }

            // This key is always present; it holds -1 when no latency has been recorded.
            statsData[CustomKey.ROUND_TRIP_LATENCY.key()] = getRequestNetworkLatency()
            // Optional keys are added only when non-null, so without a local store, or after a
            // store failure, they are left out.
            getSessionCpms(placementId)?.let {
                statsData["session_cpms"] = it
            }

            getPreviousSessionCpms(placementId)?.let {
                statsData["previous_session_cpms"] = it
            }

            getLastFourCpms(placementId)?.let {
                statsData["last_four_cpms"] = it
            }

            safeCall {
                localStore?.getElapsedTime(placementId)?.let { time -> statsData["time_since_last_ad"] = time }
            }

            sessionStore.getRequestCount(placementId)?.let {
                statsData["request_count"] = it
            }
            // The session id is written last and is always present.
            statsData[CustomKey.SESSION_ID.key()] = sessionStore.getSessionId()

            statsData
        }
    }

    private suspend fun getLastFourCpms(placementId: String): List<Map<String, Any>>? {
        return withContext(scope.coroutineContext) {
            safeCall {
                // Asks the local store for the four most recent CPMs for this placement.
                localStore?.getLastCpms(placementId, 4)
            }
        }
    }

    private suspend fun getSessionCpms(placementId: String): List<Map<String, Any>>? {
        return withContext(scope.coroutineContext) {
            safeCall {
                localStore?.getSessionCpm(placementId)
            }
        }
    }

    private suspend fun getPreviousSessionCpms(placementId: String): List<Map<String, Any>>? {
        return withContext(scope.coroutineContext) {
            safeCall {
                localStore?.getPreviousSessionCpm(placementId)
            }
        }
    }

    override fun getNetworks(): List<String> {
        return sessionStore.getInitializedNetworks()
    }

    override fun getNetworksDetailed(): Map<String, Long> {
        return sessionStore.getInitializedNetworksDetailed()
    }

    override fun getRequestNetworkLatency(): Long {
        // -1 marks that no average is available, for example before any request latency has been
        // added.
        return sessionStore.getAverageRequestRoundTripLatency() ?: -1
    }

    override fun getInitNetworkLatency(): Long {
        return sessionStore.getAverageInitRoundTripLatency() ?: -1
    }

    override fun initLocalStore() {
        scope.launch {
            safeCall {
                localStore?.start()
            }
        }
    }

}

// Inline, unlike core.utils.safeCall, so that the local store's suspend functions can be called inside
@Suppress("TooGenericExceptionCaught")
private inline fun <T> safeCall(func: () -> T): T? = try {
    // Because this is inline, the lambda may call suspend functions of the local store.
    func()
} catch (exception: CancellationException) {
    // Cancellation is rethrown so that cancelling a coroutine still stops it rather than being
    // logged as a failure.
    throw exception
} catch (exception: Exception) {
    XMediatorLogger.warning { "(StatsRepositoryDefault) safeCall: ${exception.message}" }
    // Callers cannot tell a failure from a missing local store, because both yield null.
    null
}
