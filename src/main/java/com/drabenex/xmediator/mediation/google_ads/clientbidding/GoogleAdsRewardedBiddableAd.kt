/*
 * Produces a bid for one bid slot by loading a Google rewarded ad and pricing it. getBids first
 * returns a response cached under the slot's bid ID, if a cache is present and holds one.
 * Otherwise loadBid resolves an ad request, loads the ad on the main dispatcher and suspends until
 * a callback resumes it with the ad or an error. A loaded ad is priced by the ecpm calculator. On
 * success the ad is kept in rewardedAd and the response, which refers back to this object, is
 * saved to the cache.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.google_ads.AdRequestResolver
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleLocalParams.KEY_AD
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleLocalParams.KEY_PLACEMENT_ID
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsCache
import com.drabenex.xmediator.mediation.google_ads.clientbidding.ecpm.CalculatedEcpm
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.toSingleLineString
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class GoogleAdsRewardedBiddableAd(
    private val context: Context,
    private val bidSlot: BidSlot,
    private val adRequestResolver: AdRequestResolver,
    val logger: GoogleLogger,
    private val ecpmCalculator: EcpmCalculator,
    private val mainCoroutineDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val cache: GoogleAdsCache<BidderAdapterResponse>?,
) : BidderAdapter {

    /**
     * Set only after an ad loads and its ecpm is computed. It stays null on any failure and on a
     * cache hit, because a cached response refers to the instance that saved it.
     */
    var rewardedAd: RewardedAd? = null

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =
        loadCachedResponse() ?: loadBid()

    /**
     * A null cache or a missing entry yields null, so getBids falls through to a fresh load.
     */
    private fun loadCachedResponse(): Either<AdapterLoadError, BidderAdapterResponse>? =
        cache?.get(bidSlot.bidID)?.let { it.success() }

    private suspend fun loadBid(): Either<AdapterLoadError, BidderAdapterResponse> {
        // Either the loaded ad or the reason it could not be loaded
        val result = wrapCallback(mainCoroutineDispatcher) { continuation: SafeContinuation<Pair<RewardedAd?, AdapterLoadError?>> ->
            adRequestResolver.resolve { eitherAdRequest ->
                when (eitherAdRequest) {
                    is Either.Success -> {
                        // The load starts only after the request resolves successfully, and its
                        // callbacks are the only path that resumes the continuation in this
                        // branch.
                        RewardedAd.load(
                            context,
                            bidSlot.bidID,
                            eitherAdRequest.value,
                            object : RewardedAdLoadCallback() {
                                override fun onAdFailedToLoad(error: LoadAdError) {
                                    logger.info { "#onAdFailedToLoad. Error: ${error.message}" }
                                    // The pair holds only the error side here, so loadBid returns
                                    // that error and skips pricing.
                                    continuation.resume(null to handleFailedToLoad(error))
                                }

                                override fun onAdLoaded(rewardedAd: RewardedAd) {
                                    logger.info { "#onAdLoaded ${rewardedAd.responseInfo.toSingleLineString()}" }
                                    continuation.resume(rewardedAd to null)
                                }
                            })
                    }
                    is Either.Error -> {
                        logger.error { "Failed to resolve ad request: ${eitherAdRequest.error.message}" }
                        // The resolver's own error is passed on unchanged as the load error.
                        continuation.resume(null to eitherAdRequest.error)
                    }
                }
            }
        }
        // A null ad returns the stored error. If both sides were null, which neither callback
        // produces, Unexpected is returned instead.
        val loadedAd = result.first
            ?: return result.second?.error() ?: AdapterLoadError.Unexpected.error()
        return calculateAndCacheBid(loadedAd)
    }

    /**
     * Keeps the SDK's numeric code and message. For example, a failure with code 3 becomes
     * RequestFailed(3, reason = that message).
     */
    internal fun handleFailedToLoad(loadAdError: LoadAdError): AdapterLoadError =
        AdapterLoadError.RequestFailed(loadAdError.code, reason = loadAdError.message)

    /**
     * A null ecpm leads to estimationFailedError. In that case nothing is cached and rewardedAd is
     * left unchanged.
     */
    private suspend fun calculateAndCacheBid(rewardedAd: RewardedAd): Either<AdapterLoadError, BidderAdapterResponse> =
        with(ecpmCalculator) { rewardedAd.calculateEcpmOf() }?.let {
            // Stored before the response is built, so the KEY_AD entry points at an adapter that
            // already holds this ad.
            this.rewardedAd = rewardedAd
            toBidderResponse(it).also {
                cacheResponse(it)
            }.success()
        } ?: estimationFailedError().error()

    private fun cacheResponse(it: BidderAdapterResponse) {
        cache?.save(bidSlot.bidID, it)
    }

    /**
     * A fixed adapter code reported only when a loaded ad could not be priced.
     */
    private fun estimationFailedError() = AdapterLoadError.RequestFailed(
        adapterCode = 100002,
        reason = "Could not estimate ecpm for ad."
    )

    /**
     * The bid price is the calculated ecpm value. The local params map KEY_PLACEMENT_ID to the
     * slot's bid ID and KEY_AD to this adapter.
     */
    private fun toBidderResponse(calculatedEcpm: CalculatedEcpm): BidderAdapterResponse =
        BidderAdapterResponse(
            calculatedEcpm.value,
            mapOf(
                KEY_PLACEMENT_ID to bidSlot.bidID,
                KEY_AD to this
            ),
            type = bidSlot.bidType
        )
}
