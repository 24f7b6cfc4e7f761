/*
 * Wraps a map of server parameters keyed by string, with values of any type.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

class ServerBidderAdapterResponse(val serverParams: Map<String, Any>)
