/*
 * Adapts a Google Ad Manager rewarded ad to the mediation RewardedAdapter contract. onLoad builds
 * an Ad Manager request with custom targeting, a request agent and consent, then loads
 * asynchronously. The load callback stores the RewardedAd and reports success or failure. isReady
 * reports whether an ad is held, onShowed attaches a full-screen callback and a reward listener
 * before showing, and onDestroy drops the ad. The stored rewardedAd is the shared state: a
 * successful load must set it before show can do anything.
 */
package com.drabenex.xmediator.mediation.google_ads.dfp

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.addConsent
import com.drabenex.xmediator.mediation.google_ads.addCustomTargeting
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.buildAdFailedToLoadMessage
import com.drabenex.xmediator.mediation.google_ads.utils.buildOnAdFailedToShowFullScreenContentMessage
import com.drabenex.xmediator.mediation.google_ads.utils.buildOnAdLoadedMessage
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnClickedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnDismissedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnEarnRewardOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnFailedToLoadOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnFailedToShowOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnLoadedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnNetworkImpressionOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnShowedOrLog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.lang.ref.WeakReference

/**
 * The Activity is held only as a weak reference and is used only for consent, while context is
 * what the load call receives.
 */
class GoogleAdManagerRewardedAdapter(
    private val loadParams: GoogleLoadParams,
    private val context: Context,
    private val logger: GoogleLogger,
    private val activityReference: WeakReference<Activity>,
) : RewardedAdapter() {

    /**
     * Null until onAdLoaded sets it and null again after onDestroy; isReady and onShowed both
     * depend on it.
     */
    private var rewardedAd: RewardedAd? = null

    override fun isReady(): Boolean {
        // Readiness means only that an ad is held; nothing here clears it after a show, so it
        // stays true until onDestroy runs.
        val result = rewardedAd != null
        logger.debug { "Adapter isReady() called - Result $result" }
        return result
    }

    override fun onDestroy() {
        logger.debug { "Adapter destroy() called" }
        // After this, isReady returns false and onShowed does nothing, because both use the
        // null-safe field.
        rewardedAd = null
    }

    override fun onLoad() {
        logger.debug { "Adapter load() called" }
        // Custom targeting and the mediation name as request agent go on the builder first, then
        // addConsent applies consent using the activity reference before build.
        val builder: AdRequest.Builder = AdManagerAdRequest.Builder()
            .addCustomTargeting(loadParams.customTargeting)
            .setRequestAgent(loadParams.mediationName)
        val request = builder.addConsent(activityReference, loadParams.consent).build()
        // Returns at once; the outcome arrives later through the callback from createLoadCallback,
        // which sets the field.
        RewardedAd.load(context, loadParams.adunitId, request, createLoadCallback())
    }

    override fun onShowed(activity: Activity) {
        logger.debug { "Adapter show() called" }
        // The callback is attached before show so the show, impression, click, dismiss and failure
        // events are all reported. With no loaded ad, both safe calls are skipped and no listener
        // is notified.
        rewardedAd?.fullScreenContentCallback = createPresentCallback()
        rewardedAd?.show(activity, createRewardListener())
    }

    private fun createLoadCallback(): RewardedAdLoadCallback =
        object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // Logged at info level, then forwarded with Google's error code and message.
                // rewardedAd is left as it was.
                logger.info { buildAdFailedToLoadMessage(loadAdError, loadParams) }
                notifyOnFailedToLoadOrLog(
                    error = AdapterLoadError.RequestFailed(
                        adapterCode = loadAdError.code,
                        reason = loadAdError.message
                    ),
                    logger = logger
                )
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                // The qualified this is needed because the parameter shadows the adapter's field
                // of the same name.
                this@GoogleAdManagerRewardedAdapter.rewardedAd = rewardedAd
                logger.info { buildOnAdLoadedMessage(rewardedAd.responseInfo) }
                notifyOnLoadedOrLog(logger = logger)
            }
        }

    private fun createPresentCallback(): FullScreenContentCallback =
        object : FullScreenContentCallback() {
            override fun onAdClicked() {
                logger.debug { "onAdClicked" }
                notifyOnClickedOrLog(logger)
            }

            override fun onAdDismissedFullScreenContent() {
                logger.debug { "onAdDismissedFullScreenContent" }
                notifyOnDismissedOrLog(logger)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Only the numeric code goes into ShowFailed; the rest of the AdError reaches only
                // the log.
                logger.error { buildOnAdFailedToShowFullScreenContentMessage(adError) }
                notifyOnFailedToShowOrLog(
                    error = AdapterShowError.ShowFailed(
                        adapterCode = adError.code,
                    ),
                    logger = logger
                )
            }

            override fun onAdImpression() {
                logger.debug { "onAdImpression" }
                notifyOnNetworkImpressionOrLog(logger)
            }

            override fun onAdShowedFullScreenContent() {
                logger.debug { "onAdShowedFullScreenContent" }
                notifyOnShowedOrLog(logger)
            }
        }

    /**
     * Runs once for each reward event from the SDK. It logs and notifies through the given
     * adapter's logger and notifier.
     */
    private fun handleEarnedReward(
        adapter: GoogleAdManagerRewardedAdapter,
        item: RewardItem,
    ) {
        adapter.logger.debug { "onUserEarnedReward" }
        adapter.notifyOnEarnRewardOrLog(adapter.logger)
    }

    /**
     * Each show gets a new listener that forwards to handleEarnedReward with this adapter
     * instance.
     */
    private fun createRewardListener(): OnUserEarnedRewardListener =
        OnUserEarnedRewardListener { item ->
            handleEarnedReward(this@GoogleAdManagerRewardedAdapter, item)
        }
}
