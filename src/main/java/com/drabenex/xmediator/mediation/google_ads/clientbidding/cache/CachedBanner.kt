/*
 * Pairs a Google AdView with the BidderAdapterResponse it came with, for banner caching.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.cache

import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.google.android.gms.ads.AdView

internal class CachedBanner(
    val view: AdView,
    val bidderAdapterResponse: BidderAdapterResponse
)
