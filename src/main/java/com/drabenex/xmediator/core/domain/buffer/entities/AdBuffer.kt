/*
 * Holds one load outcome for a placement: the bid result, the waterfall result as failure or
 * success, and an optional notifier. isFill is true only for a success. TaskManager buffers only
 * filled results and retries unfilled ones.
 */
package com.drabenex.xmediator.core.domain.buffer.entities

import com.drabenex.xmediator.core.domain.buffer.AdBufferLoadResultNotifier
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded

internal class AdBuffer(
    val bidResult: BidResult,
    val placement: Placement,
    waterfallResult: Either<WaterfallFailure, WaterfallLoaded>,
    val loadResultNotifier: AdBufferLoadResultNotifier?,
) {
    val waterfallResult = waterfallResult
    val isFill get() = waterfallResult is Either.Success
}
