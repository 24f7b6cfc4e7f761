/*
 * Represents a failed waterfall: either an HTTP request error or a no-fill carrying its load
 * result.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.HttpError

sealed class WaterfallFailure {
    data class RequestError(val httpError: HttpError) : WaterfallFailure()
    data class NoFill(val loadResult: InternalLoadResult) : WaterfallFailure()
}
