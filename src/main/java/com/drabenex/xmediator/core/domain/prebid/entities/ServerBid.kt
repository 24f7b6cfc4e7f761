/*
 * A server bid, which carries only parameters and no eCPM.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

data class ServerBid(
    val params: Map<String, Any>
)
