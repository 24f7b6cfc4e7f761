/*
 * Pairs each bid format with its string value.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

enum class BidType(val value: String) {
    MRAID("mraid"),
    VAST("vast");

    companion object {
        /**
         * Exact, case-sensitive match; any other string, such as "MRAID", throws
         * IllegalStateException.
         */
        fun parse(value: String): BidType {
            return when (value) {
                MRAID.value -> MRAID
                VAST.value -> VAST
                else -> error("Unknown BidType: $value")
            }

        }
    }
}
