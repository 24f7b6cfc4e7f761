package com.drabenex.xmediator.core.domain.fullscreen

import com.drabenex.xmediator.core.domain.prebid.entities.ClientBid

data class PrebidResponse(
    val name: String,
    val ecpm: Float,
    val targeting: Map<String, Any>
) {
    /**
     * Keeps the ecpm and replaces the targeting map with a single keywords param built by
     * TargetingParser.
     */
    fun toClientBid() = ClientBid(
        ecpm = ecpm,
        params = mapOf(
            "keywords" to TargetingParser().toKeywords(targeting)
        )
    )
}
