/*
 * Suspending closure that ignores its CoroutineScope argument and returns whatever BidResult
 * banner.getBidsDefault() produces.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import kotlinx.coroutines.CoroutineScope

internal class BannerInternalLoadBidResultsClosure1x1x1(private val banner: Banner) : suspend (CoroutineScope) -> BidResult {
    override suspend fun invoke(scope: CoroutineScope): BidResult = banner.getBidsDefault()
}
