/*
 * Exposes Google ads as a client-side bidder as well as a regular mediation network. `initialize`
 * or `isInitialized` stores `ClientBiddingInitParams` in a field. Every bidder factory reads that
 * field and returns `AdapterLoadError.Initialization` while it is null. A bidder factory builds a
 * biddable ad from load params, a logger, an `AdRequestResolver` and an `EcpmCalculator`
 * configured from the stored flags. Later, the matching create-adapter method receives that
 * biddable ad back through the params map under `KEY_AD` and wraps it with its placement id. The
 * banner, interstitial and rewarded caches are attached only when their stored flag is true.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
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
import com.drabenex.xmediator.mediation.google_ads.clientbidding.ClientBiddingInitParams
import com.drabenex.xmediator.mediation.google_ads.clientbidding.EcpmCalculator
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleAdsBannerBiddableAd
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleAdsInterstitialBiddableAd
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleAdsRewardedBiddableAd
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleLocalParams.KEY_AD
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleLocalParams.KEY_PLACEMENT_ID
import com.drabenex.xmediator.mediation.google_ads.clientbidding.adapter.GoogleAdsBannerBidderAdapter
import com.drabenex.xmediator.mediation.google_ads.clientbidding.adapter.GoogleAdsInterstitialBidderAdapter
import com.drabenex.xmediator.mediation.google_ads.clientbidding.adapter.GoogleAdsRewardedBidderAdapter
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsBannerAdViewCache
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsInterstitialAdCache
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsRewardedAdCache
import com.drabenex.xmediator.mediation.google_ads.domain.entities.Consent
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.infrastructure.AdStringServiceDefault
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.googleC2S
import com.drabenex.xmediator.mediation.google_ads.utils.setCOPPA
import kotlinx.coroutines.Dispatchers
import java.lang.ref.WeakReference

class XMediatorGoogleAdsClientBiddingNetwork : MediationNetwork, ClientBidderNetwork {

    /**
     * The only state the class keeps; it is null until `initialize` or `isInitialized` runs, and
     * each of those calls replaces it.
     */
    private var clientBiddingInitParams: ClientBiddingInitParams? = null

    /**
     * Copies the three consent flags one-to-one; it is used only when no init-time consent is
     * stored.
     */
    private fun consentFrom(config: ConsentConfiguration) = Consent(
        hasUserConsent = config.hasUserConsent,
        doNotSell = config.doNotSell,
        isChildDirected = config.isChildDirected,
    )

    /**
     * The bid id comes from the slot. The two positional nulls are left unset for client bidding.
     * The other fields come from the stored init params. When that field is null, the test flag
     * and focus blocking default to false, consent falls back to the bidder config's consent, and
     * the mediation name falls back to "XMediator".
     */
    private fun buildLoadParams(config: BidderConfiguration): GoogleLoadParams = GoogleLoadParams(
        config.bidSlot.bidID,
        clientBiddingInitParams?.test ?: false,
        null,
        null,
        clientBiddingInitParams?.adString,
        clientBiddingInitParams?.adStringUrl,
        clientBiddingInitParams?.initParams?.consent ?: consentFrom(config.consent),
        clientBiddingInitParams?.mediationName ?: "XMediator",
        clientBiddingInitParams?.blockDescendantsFocusability ?: false,
    )

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // Both values use safe casts, so a missing key and a value of the wrong type both become
        // null. Either null gives `RequestFailed(100001)`, the same code all three create methods
        // use. The cache flag is compared with `== true`, so a null init state means no cache.
        val placementId = params[KEY_PLACEMENT_ID] as? String
        val biddableAd = params[KEY_AD] as? GoogleAdsBannerBiddableAd
        return if (placementId != null && biddableAd != null) {
            success(
                GoogleAdsBannerBidderAdapter(
                    placementId,
                    biddableAd,
                    if (clientBiddingInitParams?.bannerCacheEnabled == true) GoogleAdsBannerAdViewCache else null
                )
            )
        } else {
            error(AdapterLoadError.RequestFailed(100001))
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Same lookup and validation as the banner method, but the ad must be a
        // `GoogleAdsInterstitialBiddableAd`.
        val placementId = params[KEY_PLACEMENT_ID] as? String
        val biddableAd = params[KEY_AD] as? GoogleAdsInterstitialBiddableAd
        return if (placementId != null && biddableAd != null) {
            success(GoogleAdsInterstitialBidderAdapter(
                placementId,
                biddableAd,
                if (clientBiddingInitParams?.interstitialCacheEnabled == true) GoogleAdsInterstitialAdCache else null
            ))
        } else {
            error(AdapterLoadError.RequestFailed(100001))
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        val placementId = params[KEY_PLACEMENT_ID] as? String
        val biddableAd = params[KEY_AD] as? GoogleAdsRewardedBiddableAd

        // The rewarded adapter reuses the logger the biddable ad was built with, so the load and
        // show stages log through one instance.
        return if (placementId != null && biddableAd != null) {
            success(
                GoogleAdsRewardedBidderAdapter(
                    placementId,
                    biddableAd,
                    biddableAd.logger,
                    if (clientBiddingInitParams?.rewardedCacheEnabled == true) GoogleAdsRewardedAdCache else null
                )
            )
        } else {
            error(AdapterLoadError.RequestFailed(100001))
        }
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        // The stored params are replaced before the null check, so a failed parse also clears any
        // earlier state and makes the bidder factories return `Initialization`. On success the
        // child-directed flag is set before `SingleInit` starts.
        clientBiddingInitParams = ClientBiddingInitParams.from(applicationContext, params)
        return clientBiddingInitParams?.let { initParams ->
            setCOPPA(initParams.initParams.consent.isChildDirected)
            SingleInit.initialize(applicationContext, initParams.initParams)
        } ?: error(AdapterLoadError.Initialization)
    }

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // This query has a side effect: it re-parses params and overwrites the stored init state
        // whatever `SingleInit` reports, so it can populate or clear what the bidder factories
        // depend on.
        clientBiddingInitParams = ClientBiddingInitParams.from(applicationContext, params)
        return SingleInit.isInitialized()
    }

    //ClientBidderNetwork
    override suspend fun createBannerBidderAdapter(config: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        clientBiddingInitParams?.let { initParams ->
            setCOPPA(initParams.initParams.consent.isChildDirected)
            // `setCOPPA` runs before the load params and resolver are built, so the child-directed
            // flag is applied before any request from this bidder. The logger uses the `googleC2S`
            // category to keep client-bidding logs apart.
            val loadParams = buildLoadParams(config)
            val logger = GoogleLogger.buildLogger(loadParams, Category.googleC2S)
            // The resolver gets an empty activity reference, so requests built here cannot depend
            // on an activity. The string passed to `AdStringServiceDefault` is the only per-format
            // difference in this setup.
            val requester = AdRequestResolver(
                adStringService = AdStringServiceDefault(
                    "BAN",
                ),
                loadParams = loadParams,
                activityRef = WeakReference(null)
            )

            // The `EcpmCalculator` takes its test flag from the load params and its three
            // calculation switches from the stored init params, so a later `initialize` changes
            // how new bidders compute eCPM.
            success(
                GoogleAdsBannerBiddableAd(
                    context = initParams.applicationContext,
                    bidSlot = config.bidSlot,
                    adRequestResolver = requester,
                    bannerSize = config.bannerSize,
                    loadParams = loadParams,
                    logger = logger,
                    ecpmCalculator = EcpmCalculator(
                        logger = logger,
                        isTest = loadParams.isTest,
                        calculateEcpmLegacyEnabled = initParams.calculateEcpmLegacyEnabled,
                        calculateEcpmRecursiveEnabled = initParams.calculateEcpmRecursiveEnabled,
                        calculateEcpmRecursiveFallbackEnabled = initParams.calculateEcpmRecursiveFallbackEnabled
                    ),
                    mainCoroutineDispatcher = Dispatchers.Main,
                    cache = if (clientBiddingInitParams?.bannerCacheEnabled == true) GoogleAdsBannerAdViewCache else null
                )
            )
        } ?: error(AdapterLoadError.Initialization)

    /**
     * Same construction as the banner bidder, without a banner size. The cache flag is read from
     * the captured `initParams` rather than from the field.
     */
    override suspend fun createInterstitialBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        clientBiddingInitParams?.let { initParams ->
            setCOPPA(initParams.initParams.consent.isChildDirected)
            val loadParams = buildLoadParams(config)
            val logger = GoogleLogger.buildLogger(loadParams, Category.googleC2S)
            val requester = AdRequestResolver(
                adStringService = AdStringServiceDefault(
                    "ITT",
                ),
                loadParams = loadParams,
                activityRef = WeakReference(null)
            )

            success(
                GoogleAdsInterstitialBiddableAd(
                    context = initParams.applicationContext,
                    bidSlot = config.bidSlot,
                    adRequestResolver = requester,
                    logger = logger,
                    ecpmCalculator = EcpmCalculator(
                        logger = logger,
                        isTest = loadParams.isTest,
                        calculateEcpmLegacyEnabled = initParams.calculateEcpmLegacyEnabled,
                        calculateEcpmRecursiveEnabled = initParams.calculateEcpmRecursiveEnabled,
                        calculateEcpmRecursiveFallbackEnabled = initParams.calculateEcpmRecursiveFallbackEnabled
                    ),
                    mainCoroutineDispatcher = Dispatchers.Main,
                    cache = if (initParams.interstitialCacheEnabled) GoogleAdsInterstitialAdCache else null
                )
            )
        } ?: error(AdapterLoadError.Initialization)

    /**
     * The video bidder builds a rewarded biddable ad; the returned value is what
     * `createRewardedAdapter` later expects under `KEY_AD`.
     */
    override suspend fun createVideoBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        clientBiddingInitParams?.let { initParams ->
            setCOPPA(initParams.initParams.consent.isChildDirected)
            val loadParams = buildLoadParams(config)
            val logger = GoogleLogger.buildLogger(loadParams, Category.googleC2S)
            val requester = AdRequestResolver(
                adStringService = AdStringServiceDefault(
                    "REW",
                ),
                loadParams = loadParams,
                activityRef = WeakReference(null)
            )

            success(
                GoogleAdsRewardedBiddableAd(
                    context = initParams.applicationContext,
                    bidSlot = config.bidSlot,
                    adRequestResolver = requester,
                    logger = logger,
                    ecpmCalculator = EcpmCalculator(
                        logger = logger,
                        isTest = loadParams.isTest,
                        calculateEcpmLegacyEnabled = initParams.calculateEcpmLegacyEnabled,
                        calculateEcpmRecursiveEnabled = initParams.calculateEcpmRecursiveEnabled,
                        calculateEcpmRecursiveFallbackEnabled = initParams.calculateEcpmRecursiveFallbackEnabled
                    ),
                    mainCoroutineDispatcher = Dispatchers.Main,
                    cache = if (initParams.rewardedCacheEnabled) GoogleAdsRewardedAdCache else null
                )
            )
        } ?: error(AdapterLoadError.Initialization)
}
