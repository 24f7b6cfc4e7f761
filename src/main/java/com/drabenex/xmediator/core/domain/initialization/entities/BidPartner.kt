/*
 * Holds one bid partner's id, name and parameter map.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

data class BidPartner(val id: String, val name: String, val params: Map<String, Any>)
