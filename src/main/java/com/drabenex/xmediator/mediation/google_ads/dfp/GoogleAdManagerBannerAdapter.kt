/*
 * Loads a Google Ad Manager banner for the mediation layer and exposes it as a View. load builds a
 * fresh AdManagerAdView sized from the BannerSize and attaches one shared AdListener. It then
 * builds a request with custom targeting, request agent and consent, starts the SDK load and
 * publishes the view. From then on the SDK drives the listener, which logs each event and forwards
 * it through the notify helpers. destroy releases the most recently created view.
 */
package com.drabenex.xmediator.mediation.google_ads.dfp

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.google_ads.addConsent
import com.drabenex.xmediator.mediation.google_ads.addCustomTargeting
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.buildAdFailedToLoadMessage
import com.drabenex.xmediator.mediation.google_ads.utils.buildOnAdLoadedMessage
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnClickedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnDismissedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnFailedToLoadOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnLoadedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnNetworkImpressionOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnShowedOrLog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import java.lang.ref.WeakReference

internal class GoogleAdManagerBannerAdapter(
    private val bannerSize: BannerSize,
    private val loadParams: GoogleLoadParams,
    private val applicationContext: Context,
    private val logger: GoogleLogger,
    private val activityReference: WeakReference<Activity>,
) : BannerAdapter {

    /**
     * Null until load runs, then set right after loadAd is called and before the SDK reports
     * success or failure, so a non-null view does not mean a loaded ad.
     */
    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null

    /**
     * True because onAdImpression below reports the SDK impression through
     * notifyOnNetworkImpressionOrLog.
     */
    override var networkImpressionAware = true

    /**
     * Replaced on each load call, so onAdLoaded and destroy act only on the latest instance.
     */
    private var adManagerAdView: AdManagerAdView? = null
    /**
     * One instance shared by every view this adapter creates; each SDK callback becomes a log line
     * plus a notify helper call.
     */
    private val adListener: AdListener = object : AdListener() {
        override fun onAdClosed() {
            logger.debug { "onAdClosed" }
            notifyOnDismissedOrLog(logger)
        }

        // The SDK's numeric code and message pass into RequestFailed unchanged.
        override fun onAdFailedToLoad(adError: LoadAdError) {
            logger.info { buildAdFailedToLoadMessage(adError, loadParams) }
            notifyOnFailedToLoadOrLog(
                AdapterLoadError.RequestFailed(
                    adapterCode = adError.code,
                    reason = adError.message
                ), logger
            )
        }

        override fun onAdImpression() {
            logger.debug { "onAdImpression" }
            notifyOnNetworkImpressionOrLog(logger)
        }

        override fun onAdLoaded() {
            logger.info { buildOnAdLoadedMessage(adManagerAdView?.responseInfo) }
            notifyOnLoadedOrLog(logger = logger)
        }

        // Opening the ad is reported as a click first, then as showed.
        override fun onAdOpened() {
            logger.debug { "onAdOpened" }
            notifyOnClickedOrLog(logger)
            notifyOnShowedOrLog(logger)
        }
    }

    /**
     * Example: Tablet gives LEADERBOARD; any BannerSize not listed falls back to BANNER.
     */
    private fun calculateAdSize():AdSize {
        return when (bannerSize) {
            BannerSize.Phone -> AdSize.BANNER
            BannerSize.Tablet -> AdSize.LEADERBOARD
            BannerSize.Mrec -> AdSize.MEDIUM_RECTANGLE
            else -> AdSize.BANNER
        }
    }

    /**
     * Does nothing if load was never called, since the field is still null.
     */
    override fun destroy() {
        logger.debug { "Adapter destroy() called" }
        adManagerAdView?.destroy()
    }

    override fun load() {
        logger.debug { "Adapter load() called" }

        adManagerAdView = AdManagerAdView(applicationContext).apply {

            setAdSizes(calculateAdSize())

            adUnitId = loadParams.adunitId

            adListener = adListener

            if (loadParams.blockDescendantsFocusability) {
                descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }
        }

        // Wires the adapter's listener before loadAd, so no callback from this load is missed.
        adManagerAdView?.adListener = adListener

        val requestBuilder: AdRequest.Builder = AdManagerAdRequest.Builder().addCustomTargeting(loadParams.customTargeting)
            .setRequestAgent(loadParams.mediationName)

        // Consent comes from the activity reference and load params; the built request then starts
        // the asynchronous load.
        requestBuilder.addConsent(activityReference, loadParams.consent).build().apply {
            adManagerAdView?.loadAd(this)
        }

        view = adManagerAdView
    }
}
