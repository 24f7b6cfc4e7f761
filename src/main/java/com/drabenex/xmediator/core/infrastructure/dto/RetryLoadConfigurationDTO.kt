package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.RetryLoadConfiguration
import com.google.gson.annotations.SerializedName

/**
 * Retry Configuration Data Transfer Object
 *
 * @property initialDelay Delay after the first attempt.
 * @property multiplier The multiplier applied to the delay after each attempt.
 * @property maxDelay Maximum delay between attempts.
 */
internal data class RetryLoadConfigurationDTO(
    @SerializedName("initial_delay") val initialDelay: Int,
    @SerializedName("multiplier") val multiplier: Float,
    @SerializedName("max_delay") val maxDelay: Int
) {
    /**
     * This always returns the Enabled variant. The three values pass through unchanged.
     */
    fun toRetryLoadConfiguration(): RetryLoadConfiguration.Enabled {
        return RetryLoadConfiguration.Enabled(
            initialDelay = initialDelay,
            multiplier = multiplier,
            maxDelay = maxDelay,
        )
    }
}
