package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure

/**
 * Builds the request-failure log line from the message of the HTTP error carried by the waterfall
 * failure.
 */
internal class BannerOnWaterfallRequestFailedClosure(private val requestError: WaterfallFailure.RequestError) : () -> String {
    override fun invoke() = "Banner Request Failed - Http error: ${requestError.httpError.message}"
}
