/*
 * Process-wide singleton that holds CachedBanner entries per placement string; save, get and
 * remove all delegate to one private PlacementStore.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.cache

internal object GoogleAdsBannerAdViewCache : GoogleAdsCache<CachedBanner> {
    private val cache = PlacementStore<CachedBanner>()

    override fun save(placement: String, ad: CachedBanner) = cache.save(placement, ad)

    override fun get(placement: String) = cache.get(placement)

    override fun remove(placement: String) = cache.remove(placement)
}
