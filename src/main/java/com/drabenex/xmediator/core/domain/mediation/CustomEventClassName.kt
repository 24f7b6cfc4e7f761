package com.drabenex.xmediator.core.domain.mediation

/**
 * Fully qualified class name of a network's [com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork], as the server sends it.
 */
typealias CustomEventClassName = String
