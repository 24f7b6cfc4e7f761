/*
 * Reads the JSON "parallelism" value and copies it into the domain Concurrency, with no range
 * check here.
 */
package com.drabenex.xmediator.core.infrastructure.dto.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.Concurrency
import com.google.gson.annotations.SerializedName

internal data class ConcurrencyDTO(
    @SerializedName("parallelism")
    val parallelism: Int
) {
    fun toConcurrency(): Concurrency = Concurrency(
        parallelism = parallelism
    )
}
