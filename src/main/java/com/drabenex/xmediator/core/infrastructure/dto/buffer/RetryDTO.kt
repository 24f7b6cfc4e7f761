/*
 * Reads the retry settings (initial delay in milliseconds, limit, base) from JSON and copies them
 * one-to-one into the domain Retry, with no validation or unit change.
 */
package com.drabenex.xmediator.core.infrastructure.dto.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.Retry
import com.google.gson.annotations.SerializedName

internal data class RetryDTO(
    @SerializedName("initial_delay_millis")
    val initialDelayMillis: Long,

    @SerializedName("limit")
    val limit: Int,

    @SerializedName("base")
    val base: Int
) {

    fun toRetry(): Retry = Retry(
        initialDelayMillis = initialDelayMillis,
        limit = limit,
        base = base
    )
}
