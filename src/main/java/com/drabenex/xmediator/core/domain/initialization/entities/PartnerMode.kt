/*
 * Maps each partner mode to its wire string and parses strings back into modes.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

internal enum class PartnerMode(val value: String) {
    MEDIATION("mediation"),
    CLIENT_BIDDING("client_bidding"),
    SERVER_BIDDING("server_bidding"),
    CLIENT_AGGREGATOR("client_aggregator");

    companion object {
        /**
         * Exact, case-sensitive match; an unmatched string throws IllegalStateException.
         */
        fun parse(value: String): PartnerMode = values()
            .find { it.value == value }
            ?: error("Unknown Mode: $value")
    }
}
