/*
 * Client-bidding interstitial for Google ads. getBids returns a cached response for the bid id, or
 * else loads a new InterstitialAd, prices it and returns a response carrying this object under
 * KEY_AD. A winning bid is shown through show, which attaches a callback forwarding full-screen
 * events to showListener, and destroy drops the ad and the listener. isReady turns true only after
 * this object's own load got both an ad and an ecpm.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.google_ads.AdRequestResolver
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleLocalParams.KEY_AD
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleLocalParams.KEY_PLACEMENT_ID
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsCache
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.buildOnAdFailedToShowFullScreenContentMessage
import com.drabenex.xmediator.mediation.google_ads.utils.toSingleLineString
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class GoogleAdsInterstitialBiddableAd(
    private val context: Context,
    private val bidSlot: BidSlot,
    private val adRequestResolver: AdRequestResolver,
    val logger: GoogleLogger,
    private val ecpmCalculator: EcpmCalculator,
    private val mainCoroutineDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val cache: GoogleAdsCache<BidderAdapterResponse>?,
) : BidderAdapter {

    /**
     * Read at the moment each event fires; while it is null, events are only logged.
     */
    var showListener: AdapterShowListener? = null
    private var interstitialAd: InterstitialAd? = null

    /**
     * A cache hit returns the stored response without loading, and its KEY_AD points to the
     * instance that saved it.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =
        cache?.get(bidSlot.bidID)?.success() ?: loadBid()

    fun isReady(): Boolean = interstitialAd != null

    /**
     * The callback is attached right before showing. With no loaded ad, both calls are skipped and
     * no failure is reported.
     */
    fun show(activity: Activity) {
        interstitialAd?.fullScreenContentCallback = createShowCallback()
        interstitialAd?.show(activity)
    }

    /**
     * Clearing the callback first keeps later SDK events from reaching this object after release.
     */
    fun destroy() {
        interstitialAd?.fullScreenContentCallback = null
        interstitialAd = null
        showListener = null
    }

    /**
     * Turns the callback-based load into a suspend call. The ad request is resolved first, then
     * InterstitialAd.load runs on the main dispatcher, and every path resumes with a pair where
     * exactly one side is set.
     */
    private suspend fun loadBid(): Either<AdapterLoadError, BidderAdapterResponse> {
        // Either the loaded ad or the reason it could not be loaded
        val result = wrapCallback(mainCoroutineDispatcher) { continuation: SafeContinuation<Pair<InterstitialAd?, AdapterLoadError?>> ->
            adRequestResolver.resolve { eitherAdRequest ->
                when (eitherAdRequest) {
                    is Either.Success -> InterstitialAd.load(
                        context,
                        bidSlot.bidID,
                        eitherAdRequest.value,
                        object : InterstitialAdLoadCallback() {
                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                logger.info { "#onAdFailedToLoad. Error: ${loadAdError.message}" }
                                // RequestFailed keeps the SDK's numeric code and message.
                                continuation.resume(null to AdapterLoadError.RequestFailed(loadAdError.code, reason = loadAdError.message))
                            }

                            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                                logger.info { "#onAdLoaded ${interstitialAd.responseInfo.toSingleLineString()}" }
                                continuation.resume(interstitialAd to null)
                            }
                        })
                    is Either.Error -> {
                        // A request that could not be resolved never reaches the SDK; its error
                        // becomes the load error unchanged.
                        logger.error { "Failed to resolve ad request: ${eitherAdRequest.error.message}" }
                        continuation.resume(null to eitherAdRequest.error)
                    }
                }
            }
        }
        // With no ad, the error half is returned; Unexpected covers a pair with neither side set.
        val loadedAd = result.first
            ?: return result.second?.error() ?: AdapterLoadError.Unexpected.error()
        // An ad that cannot be priced is not kept, because a bid response needs an ecpm value.
        val ecpm = with(ecpmCalculator) { loadedAd.calculateEcpmOf() }
            ?: return AdapterLoadError.RequestFailed(100002, reason = "Could not estimate ecpm for ad.").error()
        interstitialAd = loadedAd
        // The extras let the winner be found again: KEY_PLACEMENT_ID holds the bid id and KEY_AD
        // holds this adapter, whose show then displays the stored ad.
        val response = BidderAdapterResponse(
            ecpm.value,
            mapOf(KEY_PLACEMENT_ID to bidSlot.bidID, KEY_AD to this),
            type = bidSlot.bidType
        )
        // Saved under the bid id, so the next getBids for the same slot returns this response
        // without a new load.
        cache?.save(bidSlot.bidID, response)
        return response.success()
    }

    /**
     * Each SDK event is logged and forwarded to whatever showListener is set when it fires. A show
     * failure carries the SDK's code as adapterCode.
     */
    private fun createShowCallback() = object : FullScreenContentCallback() {
        override fun onAdClicked() {
            logger.debug { "onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            logger.debug { "onAdDismissedFullScreenContent" }
            showListener?.onDismissed()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            logger.error { buildOnAdFailedToShowFullScreenContentMessage(adError) }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(adapterCode = adError.code))
        }

        override fun onAdImpression() {
            logger.debug(GoogleAdsInterstitialBiddableAdShowCallbackClosure1x4)
            showListener?.onNetworkImpression()
        }

        override fun onAdShowedFullScreenContent() {
            logger.debug(GoogleAdsInterstitialBiddableAdShowCallbackClosure1x5)
            showListener?.onShowed()
        }
    }
}
