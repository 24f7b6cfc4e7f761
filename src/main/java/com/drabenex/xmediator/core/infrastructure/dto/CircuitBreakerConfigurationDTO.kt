/*
 * Circuit breaker settings read from JSON: how long the circuit stays open, which error codes
 * count, and the error count that trips it.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class CircuitBreakerConfigurationDTO(
    @SerializedName("open_circuit_time")
    val openCircuitTime: Long,
    @SerializedName("error_codes")
    val errorCodes: List<Int>,
    @SerializedName("error_count_threshold")
    val errorCountThreshold: Int,
)
