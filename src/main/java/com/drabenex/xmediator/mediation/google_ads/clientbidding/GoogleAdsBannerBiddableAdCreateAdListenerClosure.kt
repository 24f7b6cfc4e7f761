/*
 * Bridges Google Mobile Ads banner callbacks to the mediation layer: load results resume a pending
 * SafeContinuation with an AdView-or-error pair, while dismiss, impression and open callbacks are
 * forwarded to the ad's notify helpers. With a null continuation, load results are dropped but the
 * lifecycle notifications still reach the ad.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnClickedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnDismissedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnNetworkImpressionOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnShowedOrLog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class GoogleAdsBannerBiddableAdCreateAdListenerClosure internal constructor(
    private val continuation: SafeContinuation<Pair<AdView?, AdapterLoadError?>>?,
    private val ad: GoogleAdsBannerBiddableAd
) : AdListener() {

    override fun onAdClosed() {
        ad.logger.debug { "onAdClosed" }
        ad.notifyOnDismissedOrLog(ad.logger)
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        // Only a pending load is resumed; failures without one are ignored
        continuation?.let {
            ad.logger.info(GoogleAdsBannerBiddableAdCreateAdListenerClosure1x2(adError, ad))
            // Failure resumes with no view and a RequestFailed error carrying the SDK's error code
            // and message.
            it.resume(null to AdapterLoadError.RequestFailed(adError.code, reason = adError.message))
        }
    }

    override fun onAdImpression() {
        ad.logger.debug { "onAdImpression" }
        ad.notifyOnNetworkImpressionOrLog(ad.logger)
    }

    override fun onAdLoaded() {
        // Success pairs the ad's current adView with a null error.
        continuation?.resume(ad.adView to null)
    }

    override fun onAdOpened() {
        ad.logger.debug { "onAdOpened" }
        // An open is reported as a click followed by a show, in that order.
        ad.notifyOnClickedOrLog(ad.logger)
        ad.notifyOnShowedOrLog(ad.logger)
    }
}
