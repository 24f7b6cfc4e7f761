/*
 * Exposes an already-bid banner through the mediation BannerAdapter contract without loading
 * anything itself. load only validates the bid. With a cache, it consumes the placement's entry
 * and rejects a view that already has a parent. Past the cache check, it needs a non-null view,
 * and it reports ALREADY_USED, ALREADY_ATTACHED, Unexpected or loaded through loadListener.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.adapter

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleAdsBannerBiddableAd
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.CachedBanner
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsCache
import com.drabenex.xmediator.mediation.google_ads.utils.googleC2S

internal class GoogleAdsBannerBidderAdapter(
    private val placementId: String,
    private val biddableAd: GoogleAdsBannerBiddableAd,
    private val cache: GoogleAdsCache<CachedBanner>? = null
) : BannerAdapter {

    /**
     * Property delegation makes reads and writes go straight to biddableAd, so the listeners the
     * mediator sets are the ones the biddable ad calls.
     */
    override var loadListener by biddableAd::loadListener
    override var showListener by biddableAd::showListener
    override var networkImpressionAware by biddableAd::networkImpressionAware
    override var view by biddableAd::view

    override fun destroy() {
        biddableAd.destroy()
    }

    override fun load() {
        // A cached bid can only be consumed once.
        if (cache != null && !cache.remove(placementId)) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "ALREADY_USED"))
            return
        }
        if (biddableAd.view != null) {
            // The attached check only applies with a cache. Without one, a view that already has a
            // parent still reports loaded.
            val isBannerAttachedToAView = cache != null && view?.parent != null
            if (isBannerAttachedToAView) {
                XMediatorLogger.warning(Category.googleC2S) { "Attempted to show already attached banner." }
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "ALREADY_ATTACHED"))
            } else {
                loadListener?.onLoaded()
            }
        } else {
            XMediatorLogger.error(Category.googleC2S) { "Banner biddable ad view is null." }
            loadListener?.onFailedToLoad(AdapterLoadError.Unexpected)
        }
    }
}
