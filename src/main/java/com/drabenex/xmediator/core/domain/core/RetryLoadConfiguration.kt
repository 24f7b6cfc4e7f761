/*
 * Describes retry as disabled or enabled with an initial delay, a multiplier and a cap; the two
 * defaults differ only in initial delay, banners waiting longer first.
 */
package com.drabenex.xmediator.core.domain.core

sealed interface RetryLoadConfiguration {
    data class Enabled(
        val initialDelay: Int,
        val multiplier: Float,
        val maxDelay: Int,
    ) : RetryLoadConfiguration

    object Disabled : RetryLoadConfiguration

    companion object {
        fun bannerDefault() = Enabled(
            initialDelay = 5_000,
            multiplier = 2f,
            maxDelay = 120_000,
        )

        fun fullscreenAdsDefault() = Enabled(
            initialDelay = 2_000,
            multiplier = 2f,
            maxDelay = 120_000,
        )
    }

}
