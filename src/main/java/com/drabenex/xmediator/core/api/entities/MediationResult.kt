/*
 * Wraps the list of per-network initialization outcomes into one result value.
 */
package com.drabenex.xmediator.core.api.entities

data class MediationResult(
    val networks: List<NetworkInitResult>
)
