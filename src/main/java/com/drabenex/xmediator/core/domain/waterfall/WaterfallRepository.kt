/*
 * Declares a suspending lookup that turns a WaterfallRequest into a Waterfall, with failure
 * reported as the HttpError side of the Either.
 */
package com.drabenex.xmediator.core.domain.waterfall

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall

internal interface WaterfallRepository {
    suspend fun find(
        waterfallRequest: WaterfallRequest
    ): Either<HttpError, Waterfall>
}
