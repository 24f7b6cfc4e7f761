/*
 * Connects the FairBid SDK to the mediation layer as both a client-side bidder network and a
 * mediation network. initialize parses the init params, records the activity and xifa, applies
 * consent and starts the SDK. The create methods then build bidder or mediation adapters for
 * interstitial, rewarded and banner formats. Each create method compares the child-directed flag
 * with the last saved consent and fails with is_child_directed_changed when the flag differs; the
 * banner mediation path does this only once it has found an activity.
 */
package com.drabenex.xmediator.mediation.fairbid

import android.app.Activity
import android.app.Application
import android.content.Context

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.adapter.BannerManager
import com.drabenex.xmediator.mediation.fairbid.adapter.InterstitialManager
import com.drabenex.xmediator.mediation.fairbid.adapter.RewardedManager
import com.drabenex.xmediator.mediation.fairbid.adapter.bidder.FairBidBannerBidderAdapter
import com.drabenex.xmediator.mediation.fairbid.adapter.bidder.FairBidInterstitialBidderAdapter
import com.drabenex.xmediator.mediation.fairbid.adapter.bidder.FairBidRewardedBidderAdapter
import com.drabenex.xmediator.mediation.fairbid.adapter.mediation.FairBidBannerAdapter
import com.drabenex.xmediator.mediation.fairbid.adapter.mediation.FairBidInterstitialAdapter
import com.drabenex.xmediator.mediation.fairbid.adapter.mediation.FairBidRewardedAdapter
import com.drabenex.xmediator.mediation.fairbid.domain.entities.Consent
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidBannerLoadParams
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidInitParams
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidLoadParams
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.drabenex.xmediator.mediation.fairbid.utils.SharedPreferencesHelper
import com.drabenex.xmediator.mediation.fairbid.utils.configConsent
import com.drabenex.xmediator.mediation.fairbid.utils.lastConsent
import com.drabenex.xmediator.mediation.fairbid.utils.toConsent
import com.fyber.fairbid.user.UserInfo

import java.lang.ref.WeakReference

class XMediatorFairBidMediationNetwork : ClientBidderNetwork,
    MediationNetwork {

    companion object{
        const val NO_ECPM_ERROR = 100002
        const val NO_LOCAL_PARAMS_ERROR = 100001
    }

    /**
     * Set by isInitialized. The bidder create methods use it to reapply consent, and they skip
     * that step while it is still null.
     */
    private var context: Context? = null
    private var initialized = false
    /**
     * Set only by initialize when the activity is alive. createBannerBidderAdapter reads it, so
     * calling that method before initialize has stored an activity hits an unset lateinit property
     * and throws.
     */
    private lateinit var activityWeakReference: WeakReference<Activity>
    /**
     * Holds this placeholder until initialize replaces it with the xifa param, or with
     * unknown_xifa when that param is missing or not a String. Interstitial and rewarded adapters
     * receive the value current when they are created, and the SDK start uses it as the user id.
     */
    var xifa = "xifa_not_set"

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> {
        context = applicationContext
        // Returns whatever the SDK's started check reports. The context is stored first so that
        // later bidder creation can apply consent.
        val isInitialized = com.fyber.FairBid.assertStarted()
        XMediatorLogger.info(Category.fairBid){ "isInitialized: $isInitialized" }
        return success(isInitialized)
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>?,
    ): Either<AdapterLoadError, Unit> =
        FairBidInitParams.createFrom(params).flatMap {
            // A failed init-param parse short-circuits through flatMap. A null reference or a
            // collected activity gives activity_not_found, and the SDK is not started.
            activity?.get()?.run {
                activityWeakReference = WeakReference(this)
                //close current testsuite if opened.
                SharedPreferencesHelper.clearFairbidTestSuite(this)
                // Consent is built from the same params and applied before the SDK is configured
                // and started below.
                val consent = Consent.createFrom(params)
                configConsent(consent, applicationContext)
                xifa = params["xifa"] as? String ?: "unknown_xifa"
                XMediatorLogger.info(Category.fairBid) { "Init with appId: ${it.appId} and xifa: $xifa" }
                initFairBid(it, consent)
                success(Unit)
            } ?: activityNotFoundError()
        }

    private fun Activity.initFairBid(it: FairBidInitParams, consent: Consent) {
        // The three format managers are initialized before the SDK is configured and started.
        InterstitialManager.init()
        RewardedManager.init()
        BannerManager.init()
        com.fyber.FairBid.configureForAppId(it.appId).also { fairBid ->
            if (it.verbose) {
                fairBid.enableLogs()
            }
            // Because the flag is compared with true, any other value leaves the advertising ID
            // and child settings at their SDK defaults.
            if (consent.isChildDirected == true) {
                fairBid.disableAdvertisingId()
                fairBid.setUserAChild(true)
            }
            fairBid.disableAutoRequesting()
            // Start runs only after logging, child settings and auto-request options are set, and
            // the user id is assigned after start.
            fairBid.start(this)
            UserInfo.setUserId(xifa)
        }
    }


    override suspend fun createInterstitialBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        // Rejects a change of the child-directed flag against the saved consent. Otherwise the new
        // consent is reapplied when a context is known, and the interstitial bidder adapter is
        // returned.
        val consent = config.consent.toConsent()
        val savedConsent = lastConsent
        if(savedConsent != null && savedConsent.isChildDirectedChanged(consent)){
            return isChildDirectedChangedError()
        }
        context?.let { configConsent(consent, it) }
        return success(
            FairBidInterstitialBidderAdapter(
                config
            )
        )
    }

    override suspend fun createVideoBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        // Uses the same consent check and reapply as the interstitial bidder, then returns the
        // rewarded bidder adapter.
        val consent = config.consent.toConsent()
        val savedConsent = lastConsent
        if(savedConsent != null && savedConsent.isChildDirectedChanged(consent)){
            return isChildDirectedChangedError()
        }
        context?.let { configConsent(consent, it) }
        return success(
            FairBidRewardedBidderAdapter(
                config
            )
        )
    }

    override suspend fun createBannerBidderAdapter(config: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        val consent = config.consent.toConsent()
        val savedConsent = lastConsent
        if(savedConsent != null && savedConsent.isChildDirectedChanged(consent)){
            return isChildDirectedChangedError()
        }
        context?.let { configConsent(consent, it) }
        // Uses the activity stored by initialize. If that activity has been collected, the result
        // is AdapterLoadError.Unexpected rather than activity_not_found.
        return activityWeakReference.get()?.let {
            success(
                FairBidBannerBidderAdapter(
                    config,
                    it
                )
            )
        } ?: error(AdapterLoadError.Unexpected)
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // The mediation adapters only check the child-directed flag; unlike the bidder paths, they
        // do not reapply consent. A failed load-param parse passes through flatMap as the error.
        val savedConsent = lastConsent
        if(savedConsent != null && savedConsent.isChildDirectedChanged(Consent.createFrom(params))){
            return isChildDirectedChangedError()
        }
        return FairBidLoadParams.createFrom(params).flatMap {
            success(
                FairBidInterstitialAdapter(
                    it,
                    xifa
                )
            )
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        // Mirrors createInterstitialAdapter and passes the current xifa to the rewarded adapter.
        val savedConsent = lastConsent
        if(savedConsent != null && savedConsent.isChildDirectedChanged(Consent.createFrom(params))){
            return isChildDirectedChangedError()
        }
        return FairBidLoadParams.createFrom(params).flatMap {
            success(
                FairBidRewardedAdapter(
                    it,
                    xifa
                )
            )
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        // Reads the activityWeakReference parameter, which shadows the field of the same name. A
        // collected activity gives activity_not_found before any consent check is made.
        return activityWeakReference.get()?.let {
            val savedConsent = lastConsent
            if(savedConsent != null && savedConsent.isChildDirectedChanged(Consent.createFrom(params))){
                // This is a non-local return out of the inline let, so a consent error skips the
                // banner param parsing.
                return isChildDirectedChangedError()
            }
            FairBidBannerLoadParams.createFrom(params).flatMap { bannerParams ->
                success(
                    FairBidBannerAdapter(
                        bannerParams,
                        it
                    )
                )
            }
        } ?: activityNotFoundError()
    }

    /**
     * Plain inequality: a saved true against a current false counts as a change and blocks adapter
     * creation, while equal values pass.
     */
    private fun Consent.isChildDirectedChanged(currentConsent: Consent): Boolean =
        isChildDirected != currentConsent.isChildDirected

    /**
     * Shared error for a missing activity, used by initialize and createBannerAdapter.
     */
    private fun activityNotFoundError() =
        error(
            AdapterLoadError.RequestFailed(
                reason = "activity_not_found",
            )
        )

    /**
     * Returned by every create method when the child-directed flag differs from the saved consent.
     */
    private fun isChildDirectedChangedError() =
        error(
            AdapterLoadError.RequestFailed(
                reason = "is_child_directed_changed",
            )
        )

}
