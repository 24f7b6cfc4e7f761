/*
 * Process-wide singleton that caches BidderAdapterResponse values per placement for interstitials;
 * every call delegates to its own PlacementStore, separate from the banner and rewarded stores.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.cache

import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse

internal object GoogleAdsInterstitialAdCache : GoogleAdsCache<BidderAdapterResponse> {

    private val cache = PlacementStore<BidderAdapterResponse>()

    override fun save(placement: String, ad: BidderAdapterResponse) = cache.save(placement, ad)

    override fun get(placement: String) = cache.get(placement)

    override fun remove(placement: String) = cache.remove(placement)
}
