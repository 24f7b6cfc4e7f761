/*
 * Exposes an already-bid interstitial through the InterstitialAdapter base. Readiness, showing,
 * destroy and the show listener all pass straight to the biddable ad, while the load listener
 * stays on the adapter. onLoad only checks an optional cache entry and the ad's readiness, then
 * drops the entry so that one bid serves one load.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.adapter

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleAdsInterstitialBiddableAd
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsCache
import com.drabenex.xmediator.mediation.google_ads.utils.googleC2S

internal class GoogleAdsInterstitialBidderAdapter(
    private val placementId: String,
    private val biddableAd: GoogleAdsInterstitialBiddableAd,
    private val cache: GoogleAdsCache<BidderAdapterResponse>? = null,
) : InterstitialAdapter() {

    override var showListener by biddableAd::showListener

    override fun isReady(): Boolean = biddableAd.isReady()

    override fun onDestroy() {
        biddableAd.destroy()
    }

    override fun onLoad() {
        // A missing cache entry means the bid was already consumed.
        if (cache != null && cache.get(placementId) == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "ALREADY_USED"))
            return
        }
        if (biddableAd.isReady()) {
            loadListener?.onLoaded()
        } else {
            XMediatorLogger.error(Category.googleC2S) { "Interstitial biddable ad view is not ready." }
            loadListener?.onFailedToLoad(AdapterLoadError.Unexpected)
        }
        // Removal runs after either outcome, so a load that failed with Unexpected also consumes
        // the bid. The next load for this placementId then fails with ALREADY_USED.
        cache?.remove(placementId)
    }

    override fun onShowed(activity: Activity) {
        biddableAd.show(activity)
    }
}
