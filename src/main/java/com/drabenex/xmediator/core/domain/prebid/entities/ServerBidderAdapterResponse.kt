package com.drabenex.xmediator.core.domain.prebid.entities

internal class ServerBidderAdapterResponse(val serverParams: Map<String, Any>)
