/*
 * Wraps the Google Ad Manager interstitial SDK behind the mediation InterstitialAdapter contract.
 * onLoad builds an AdManagerAdRequest from the load parameters and starts an asynchronous load.
 * The load callback stores the returned ad in interstitialAd and sends either a loaded
 * notification or a RequestFailed error. isReady reports whether an ad is held, and onShowed
 * attaches a full-screen callback that forwards click, dismiss, show-failure, impression and
 * showed events before displaying the ad. onDestroy clears the stored ad, after which isReady
 * returns false and onShowed does nothing.
 */
package com.drabenex.xmediator.mediation.google_ads.dfp

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.mediation.google_ads.addConsent
import com.drabenex.xmediator.mediation.google_ads.addCustomTargeting
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.buildAdFailedToLoadMessage
import com.drabenex.xmediator.mediation.google_ads.utils.buildOnAdFailedToShowFullScreenContentMessage
import com.drabenex.xmediator.mediation.google_ads.utils.buildOnAdLoadedMessage
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnClickedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnDismissedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnFailedToLoadOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnFailedToShowOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnLoadedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnNetworkImpressionOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnShowedOrLog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import java.lang.ref.WeakReference

internal class GoogleAdManagerInterstitialAdapter(
    private val loadParams: GoogleLoadParams,
    private val appContext: Context,
    private val logger: GoogleLogger,
    private val activityRef: WeakReference<Activity>,
) : InterstitialAdapter() {

    /**
     * Set only by a successful load and cleared by onDestroy. Its being non-null is the whole of
     * isReady's result, and the show steps are skipped through safe calls while it is null.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * A new callback object is created for each load call. On success the ad is stored before the
     * loaded notification is sent, so code reacting to that notification already finds isReady
     * true.
     */
    private fun createLoadCallback() = object : AdManagerInterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: AdManagerInterstitialAd) {
            interstitialAd = ad
            logger.info { buildOnAdLoadedMessage(ad.getResponseInfo()) }
            notifyOnLoadedOrLog(logger = logger)
        }

        // The stored ad is left unchanged on failure. The SDK's numeric code and message are
        // carried into AdapterLoadError.RequestFailed, while loadParams is used only for the log
        // text.
        override fun onAdFailedToLoad(error: LoadAdError) {
            logger.info { buildAdFailedToLoadMessage(error, loadParams) }
            notifyOnFailedToLoadOrLog(
                error = AdapterLoadError.RequestFailed(
                    adapterCode = error.code,
                    reason = error.message
                ),
                logger = logger
            )
        }
    }

    private fun createPresentCallback() = object : FullScreenContentCallback() {
        override fun onAdClicked() {
            logger.debug { "onAdClicked" }
            notifyOnClickedOrLog(logger)
        }

        override fun onAdDismissedFullScreenContent() {
            logger.debug { "onAdDismissedFullScreenContent" }
            notifyOnDismissedOrLog(logger)
        }

        // Only the SDK error code goes into ShowFailed; the error's other details appear only in
        // the error log line.
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            logger.error { buildOnAdFailedToShowFullScreenContentMessage(adError) }
            notifyOnFailedToShowOrLog(
                error = AdapterShowError.ShowFailed(adapterCode = adError.code),
                logger = logger
            )
        }

        override fun onAdImpression() {
            logger.debug { "onAdImpression" }
            notifyOnNetworkImpressionOrLog(logger = logger)
        }

        override fun onAdShowedFullScreenContent() {
            logger.debug { "onAdShowedFullScreenContent" }
            notifyOnShowedOrLog(logger = logger)
        }
    }

    override fun isReady(): Boolean {
        val result = interstitialAd != null
        logger.debug { "Adapter isReady() called - Result: $result" }
        return result
    }

    override fun onDestroy() {
        logger.debug { "Adapter destroy() called" }
        interstitialAd = null
    }

    override fun onLoad() {
        logger.debug { "Adapter load() called" }

        // The request carries the custom targeting, the mediation name as request agent, and
        // consent applied with the held activity reference. The built result is cast to
        // AdManagerAdRequest because that is the type the load call takes.
        val adRequest = AdManagerAdRequest.Builder()
            .addCustomTargeting(loadParams.customTargeting)
            .setRequestAgent(loadParams.mediationName)
            .addConsent(activityRef, loadParams.consent)
            .build() as AdManagerAdRequest

        // The call returns before the result is known; the outcome arrives later through the load
        // callback. The application context is passed here, not the activity.
        AdManagerInterstitialAd.load(
            appContext,
            loadParams.adunitId,
            adRequest,
            createLoadCallback()
        )
    }

    override fun onShowed(activity: Activity) {
        logger.debug { "Adapter show() called" }
        // The callback is attached before show() so that it is already in place when the
        // presentation starts. A fresh callback object is made on every show call.
        interstitialAd?.fullScreenContentCallback = createPresentCallback()
        interstitialAd?.show(activity)
    }
}
