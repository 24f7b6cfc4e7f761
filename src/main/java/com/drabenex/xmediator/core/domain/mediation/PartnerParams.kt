package com.drabenex.xmediator.core.domain.mediation

/**
 * Params that the server gives for a partner, handed to its network adapter.
 */
typealias PartnerParams = Map<String, Any>
