/*
 * Wraps a Google Mobile Ads banner as an adapter that acts as both a banner and a client-side
 * bidder. getBids reuses a banner cached under the slot's bid ID, or else creates and loads a new
 * AdView and turns its estimated eCPM into a bid. The bid's local params carry this object under
 * KEY_AD. The view property holds what gets shown, while adView is the instance this object
 * creates and destroys.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.google_ads.AdRequestResolver
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleLocalParams.KEY_AD
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleLocalParams.KEY_PLACEMENT_ID
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.CachedBanner
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsCache
import com.drabenex.xmediator.mediation.google_ads.clientbidding.ecpm.CalculatedEcpm
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.buildOnAdLoadedMessage
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class GoogleAdsBannerBiddableAd(
    private val context: Context,
    private val bidSlot: BidSlot,
    private val adRequestResolver: AdRequestResolver,
    private val bannerSize: BannerSize,
    internal val loadParams: GoogleLoadParams,
    internal val logger: GoogleLogger,
    private val ecpmCalculator: EcpmCalculator,
    private val mainCoroutineDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val cache: GoogleAdsCache<CachedBanner>?
) : BannerAdapter, BidderAdapter {

    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null
    override var networkImpressionAware: Boolean = true

    /**
     * Only fetchBid sets this, so a banner taken from the cache is held in view but not here.
     */
    internal var adView: AdView? = null

    /**
     * Clears the listeners and the shown view, then destroys the owned AdView; a second call does
     * nothing more because adView is already null.
     */
    override fun destroy() {
        view = null
        loadListener = null
        showListener = null
        adView?.destroy()
        adView = null
    }

    /**
     * The network is asked only when there is no cache or nothing is cached for bidSlot.bidID.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =
        loadCachedBid() ?: fetchBid()

    /**
     * Only logs a warning, because loading happens inside getBids.
     */
    override fun load() {
        logger.warning { "Adapter load() called. It should not be called, only load through getBids()" }
    }

    // Reuses a banner already cached for this bid slot, if any.
    private fun loadCachedBid(): Either<AdapterLoadError, BidderAdapterResponse>? =
        cache?.get(bidSlot.bidID)?.let { cachedBanner ->
            cachedBanner.view.setAdListener(createAdListener())
            // A reused banner skips eCPM estimation and caching, and its stored bid value is
            // returned as it is.
            view = cachedBanner.view
            // The cached view now reports to this ad, so the bid hands this ad over
            cachedBanner.bidderAdapterResponse.let {
                // Adding the KEY_AD pair replaces the ad stored with the cached bid, so
                // {placement: X, ad: oldAd} becomes {placement: X, ad: this}, and ecpm and type
                // are copied unchanged.
                BidderAdapterResponse(it.ecpm, it.localParams + Pair(KEY_AD, this), type = it.type).success()
            }
        }

    private fun buildBidderResponse(ecpm: CalculatedEcpm): BidderAdapterResponse {
        logger.info { buildOnAdLoadedMessage(adView?.responseInfo) }
        // The bid type comes from the slot, and the placement param is the ad unit ID.
        return BidderAdapterResponse(
            ecpm = ecpm.value,
            localParams = mapOf(Pair(KEY_PLACEMENT_ID, bidSlot.bidID),
                Pair(KEY_AD, this)),
            type = bidSlot.bidType,
        )
    }

    /**
     * A null continuation is used for cached views, where no getBids call is waiting on a load.
     */
    private fun createAdListener(continuation: SafeContinuation<Pair<AdView?, AdapterLoadError?>>? = null) =
        GoogleAdsBannerBiddableAdCreateAdListenerClosure(continuation, this)

    private suspend fun calculateBid(view: AdView): Either<AdapterLoadError, BidderAdapterResponse> {
        // If there is no estimate, the bid fails with RequestFailed code 100002 and nothing is
        // cached.
        val ecpm = with(ecpmCalculator) { view.calculateEcpmOf() } ?: return createEcpmError().error()

        val response = buildBidderResponse(ecpm)
        // The field adView, not the view argument, is cached together with the bid, so a later
        // getBids for this slot can reuse it.
        cacheBid(adView, response)
        return response.success()
    }

    private suspend fun fetchBid(): Either<AdapterLoadError, BidderAdapterResponse> {
        val (ad, adError) = wrapCallback<Pair<AdView?, AdapterLoadError?>>(mainCoroutineDispatcher) { continuation ->
            logger.debug { "Adapter getBids() called" }

            // The view and its listener, which holds the continuation, are set up before the
            // request is resolved, so the listener is in place before loadAd can start a load.
            adView = AdView(context).apply {
                setAdSize(resolveAdSize())
                adUnitId = bidSlot.bidID
                if (loadParams.blockDescendantsFocusability) {
                    descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                }
            }.also {
                it.adListener = createAdListener(continuation)
            }

            // If building the request fails, the continuation resumes with no view and that error,
            // and loadAd is never called.
            adRequestResolver.resolve { either ->
                when (either) {
                    is Either.Success -> loadAd(either.value)
                    is Either.Error -> continuation.resume(null to either.error)
                }
            }
        }

        // A loaded view goes on to eCPM estimation; otherwise the reported error is returned, and
        // Unexpected is returned only when both members of the pair are null.
        return ad?.let { calculateBid(it) } ?: (adError?.error() ?: AdapterLoadError.Unexpected.error())
    }

    private fun loadAd(request: AdRequest) {
        adView?.loadAd(request)
        // view is set as soon as the load is requested, before any load result arrives.
        view = adView
    }

    private fun cacheBid(ad: AdView?, bid: BidderAdapterResponse) {
        ad?.let {
            // Nothing is stored when there is no cache.
            cache?.save(bidSlot.bidID, CachedBanner(ad, bid))
        }
    }

    /**
     * Any other size falls back to the phone banner size.
     */
    private fun resolveAdSize() =
        when (bannerSize) {
            BannerSize.Phone -> AdSize.BANNER
            BannerSize.Tablet -> AdSize.LEADERBOARD
            BannerSize.Mrec -> AdSize.MEDIUM_RECTANGLE
            else -> AdSize.BANNER
        }

    private fun createEcpmError() = AdapterLoadError.RequestFailed(100002, reason = "Could not estimate ecpm for ad.")

}
