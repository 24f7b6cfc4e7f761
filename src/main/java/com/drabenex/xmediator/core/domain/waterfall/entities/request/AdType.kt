/*
 * Pairs each ad type with a short code and a display name, and parses codes back.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

/**
 * [AdType] represents the type of an ad.
 */
enum class AdType(val value: String, val longName: String) {
    BANNER("ban", "Banner"),
    INTERSTITIAL("itt", "Interstitial"),
    REWARDED("rew", "Rewarded");

    companion object {
        /**
         * Matches short codes exactly; a long name like "Banner" throws IllegalStateException.
         */
        fun parse(value: String): AdType {
            return when (value) {
                BANNER.value -> BANNER
                INTERSTITIAL.value -> INTERSTITIAL
                REWARDED.value -> REWARDED
                else -> error("Unknown AdType: $value")
            }
        }
    }
}
