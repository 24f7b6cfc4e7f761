/*
 * Wraps a WaterfallApi with a circuit breaker that falls back to a per-placement cache. Every
 * request enters through find: in Closed or HalfOpen state it goes to the wrapped api, a
 * successful response resets the breaker to Closed and its body is cached, and a failure may bump
 * the error counter. When the counter passes the threshold, or any failure arrives while HalfOpen,
 * the circuit opens and a timer moves it to HalfOpen after openCircuitTime. While Open, answers
 * come only from the cache.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.domain.banner.Timer
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallCache
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApiCircuitBreaker.CircuitState.Closed
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApiCircuitBreaker.CircuitState.HalfOpen
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApiCircuitBreaker.CircuitState.Open
import com.drabenex.xmediator.core.infrastructure.api.networking.HttpCodesCustom
import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerConfigurationDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.short
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

internal class WaterfallApiCircuitBreaker(
    private val api: WaterfallApi,
    private val cache: WaterfallCache,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val circuitBreakerConfig: CircuitBreakerConfigurationDTO
) : WaterfallApi {
    /**
     * Counts failures whose code is in errorCodes; only a success resets it, so opening or going
     * HalfOpen leaves it unchanged.
     */
    private var currentErrorCount = 0

    init {
        XMediatorLogger.info(Category.circuitBreaker) {
            "Circuit breaker initialized" +
                " with errorCountThreshold: ${circuitBreakerConfig.errorCountThreshold}" +
                ", errorCodes: ${circuitBreakerConfig.errorCodes}" +
                ", openCircuitTime: ${circuitBreakerConfig.openCircuitTime}"
        }
    }

    /**
     * Starts Closed and is changed only by changeStateToClosed, openCircuit and the timer callback
     * that sets HalfOpen.
     */
    private var currentState: AtomicReference<CircuitState> =
        AtomicReference(CircuitState.Closed)
    /**
     * The SupervisorJob keeps one failed child from cancelling the scope that the open-circuit
     * timer runs in.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + coroutineDispatchers.IO)
    private var openCircuitTimer = Timer(
        coroutineScope.coroutineContext,
        taskName = "Circuit breaker timer",
        uuid = UUID.randomUUID().short()
    )

    /**
     * The null branch returns a custom error response instead of throwing.
     */
    override suspend fun find(waterfallRequestDTO: WaterfallRequestDTO): Response<WaterfallResponseDTO> {
        return when (currentState.get()) {
            Closed, HalfOpen -> retrieveFromApi(waterfallRequestDTO)
            Open -> retrieveFromCache(waterfallRequestDTO.placementId)
            null -> {
                XMediatorLogger.error(Category.circuitBreaker) { "Invalid circuit state" }
                return Response.error(
                    HttpCodesCustom.HTTP_CODE_INVALID_CIRCUIT_STATE,
                    INVALID_CIRCUIT_STATE_MSG.toResponseBody()
                )
            }
        }
    }

    /**
     * placementId and adtype are not used; the call is handled exactly like find.
     */
    override suspend fun findX3m(
        waterfallRequestDTO: WaterfallRequestDTO,
        placementId: String,
        adtype: String
    ): Response<WaterfallResponseDTO> = find(waterfallRequestDTO)

    private suspend fun retrieveFromApi(waterfallRequest: WaterfallRequestDTO): Response<WaterfallResponseDTO> {
        XMediatorLogger.info(Category.circuitBreaker) { "Retrieving waterfall from api" }
        // Unknown-host and timeout exceptions come back here as error responses, so they can be
        // counted like HTTP failures.
        val response = findWithExceptionMaps(api, waterfallRequest)
        return if (response.isSuccessful) {
            changeStateToClosed()
            // The state is reset even when the body is null; only a non-null body reaches the
            // cache.
            response.body()?.let { cache.save(waterfallRequest.placementId, it) }
            response
        } else {
            // Counting happens before the open check so that this failure is included in the
            // threshold comparison.
            increaseErrorCount(response.code())
            changeStateToOpenWhenApplies()
            response
        }
    }

    private suspend fun findWithExceptionMaps(
        waterfallApi: WaterfallApi,
        waterfallRequest: WaterfallRequestDTO
    ): Response<WaterfallResponseDTO> = try {
        // The toggle picks which endpoint of the wrapped api is called.
        if (XMediatorToggles.isWaterfallPacingEnabled) {
            waterfallApi.findX3m(waterfallRequest)
        } else {
            waterfallApi.find(waterfallRequest)
        }
    } catch (unknownHostException: UnknownHostException) {
        XMediatorLogger.debug(Category.circuitBreaker) { "Handle Unknown host exception" }
        Response.error(HttpCodesCustom.HTTP_CODE_UNKNOWN_HOST, UNKNOWN_HOST_MSG.toResponseBody())
    } catch (socketTimeoutException: SocketTimeoutException) {
        XMediatorLogger.debug(Category.circuitBreaker) { "Handle Socket timeout exception" }
        Response.error(HttpCodesCustom.HTTP_CODE_SOCKET_TIMEOUT, SOCKET_TIMEOUT_MSG.toResponseBody())
    }

    private fun changeStateToClosed() {
        XMediatorLogger.debug(Category.circuitBreaker) { "Circuit Breaker state: Closed" }
        currentErrorCount = 0
        currentState.set(Closed)
    }

    /**
     * With no cached entry for the placement, the caller gets the custom cache-not-found code
     * instead of a waterfall.
     */
    private suspend fun retrieveFromCache(placementId: String): Response<WaterfallResponseDTO> {
        XMediatorLogger.info(Category.circuitBreaker) { "Retrieving waterfall from cache" }
        return cache.get(placementId)
            ?.let { Response.success(it) }
            ?: Response.error(
                HttpCodesCustom.HTTP_CODE_CACHE_NOT_FOUND,
                CACHE_NOT_FOUND_MSG.toResponseBody()
            )
    }

    /**
     * Codes outside the configured list leave the counter alone, though the response can still
     * reopen a HalfOpen circuit.
     */
    private fun increaseErrorCount(errorCode: Int) {
        if (errorCode in circuitBreakerConfig.errorCodes) {
            currentErrorCount += 1
            XMediatorLogger.info(Category.circuitBreaker) {
                "currentErrorCount: $currentErrorCount " +
                    "- error code received: $errorCode"
            }
        }
    }

    private fun changeStateToOpenWhenApplies() {
        // The comparison is strict: with a threshold of 3, the fourth counted failure opens the
        // circuit. In HalfOpen, any failed response reopens it whatever its code.
        if (currentErrorCount > circuitBreakerConfig.errorCountThreshold || currentState.get() == HalfOpen) {
            openCircuit()
        }
    }

    private fun openCircuit() {
        XMediatorLogger.debug(Category.circuitBreaker) { "Circuit Breaker state: Open" }
        currentState.set(Open)
        // Each opening schedules the timer; after openCircuitTime the state becomes HalfOpen and
        // the next request probes the api again.
        openCircuitTimer.schedule(circuitBreakerConfig.openCircuitTime) {
            changeStateToHalfOpen()
        }
    }

    private fun changeStateToHalfOpen() {
        XMediatorLogger.debug(Category.circuitBreaker) { "Circuit Breaker state: HalfOpen" }
        currentState.set(HalfOpen)
    }

    enum class CircuitState {
        Open,
        HalfOpen,
        Closed
    }

    /**
     * Bodies for the error responses built with the matching HttpCodesCustom codes.
     */
    companion object {
        const val CACHE_NOT_FOUND_MSG = "Cache not found"
        const val INVALID_CIRCUIT_STATE_MSG = "Invalid circuit breaker state"
        const val UNKNOWN_HOST_MSG = "Unknown host catched"
        const val SOCKET_TIMEOUT_MSG = "Socket timeout catched"
    }
}
