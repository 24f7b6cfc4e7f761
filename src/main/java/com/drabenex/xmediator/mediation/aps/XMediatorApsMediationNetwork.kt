/*
 * Connects the APS SDK to the mediator through two paths: client-side bidder adapters and
 * mediation adapters for banner and fullscreen ads. The bidder factories need AdRegistration to be
 * initialized already, which initialize does. The mediation factories expect a DTBAdResponse under
 * "dtb_ad_response" in params. ApsBidderAdapter places its winning response under that same key in
 * its local params. Every path that reads the child-directed flag refuses with the same COPPA
 * error.
 */
package com.drabenex.xmediator.mediation.aps

import android.app.Activity
import android.app.Application
import android.content.Context

import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.MRAIDPolicy
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.KEY_IS_CHILD_DIRECTED
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.aps.adapter.bidder.ApsBidderBannerAdapter
import com.drabenex.xmediator.mediation.aps.adapter.bidder.ApsBidderInterstitialAdapter
import com.drabenex.xmediator.mediation.aps.adapter.bidder.ApsBidderVideoAdapter
import com.drabenex.xmediator.mediation.aps.adapter.mediation.ApsBannerAdapter
import com.drabenex.xmediator.mediation.aps.adapter.mediation.ApsFullscreenAdapter
import com.drabenex.xmediator.mediation.aps.entities.ApsInitParams

import java.lang.ref.WeakReference

internal class XMediatorApsMediationNetwork : ClientBidderNetwork, MediationNetwork {

    override suspend fun createBannerBidderAdapter(
        config: BannerBidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> {
        // Checks the SDK's global registration rather than any state of this class. A bid
        // requested before initialize therefore fails with an Initialization error instead of
        // reaching the SDK.
        if (!AdRegistration.isInitialized()) {
            return error(AdapterLoadError.Initialization)
        }

        return success(
            ApsBidderBannerAdapter(
                bid = config.bidSlot,
                bannerSize = config.bannerSize,
                consent = config.consent,
            )
        )
    }

    override suspend fun createInterstitialBidderAdapter(
        config: BidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> {
        if (!AdRegistration.isInitialized()) {
            return error(AdapterLoadError.Initialization)
        }

        // An interstitial slot whose bid type is VAST gets the video bidder. Any other type,
        // including a null bidType, gets the display interstitial bidder.
        return if (config.bidSlot.bidType == BidType.VAST) {
            success(
                ApsBidderVideoAdapter(
                    bid = config.bidSlot,
                    consent = config.consent,
                )
            )
        } else {
            success(
                ApsBidderInterstitialAdapter(
                    bid = config.bidSlot,
                    consent = config.consent,
                )
            )
        }
    }

    override suspend fun createVideoBidderAdapter(
        config: BidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> {
        if (!AdRegistration.isInitialized()) {
            return error(AdapterLoadError.Initialization)
        }

        return success(
            ApsBidderVideoAdapter(
                bid = config.bidSlot,
                consent = config.consent,
            )
        )
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        // Refuses before the response is read, so a child-directed request fails even when a valid
        // DTBAdResponse is present.
        if (isChildDirected(params)) {
            return requestFailed()
        }

        // A missing key or a value of another type gives InvalidConfiguration, not an exception.
        val dtbAdResponse = params["dtb_ad_response"] as? DTBAdResponse
            ?: return error(AdapterLoadError.InvalidConfiguration)

        return success(
            ApsBannerAdapter(
                context = application,
                dtbAdResponse = dtbAdResponse,
            )
        )
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        if (isChildDirected(params)) {
            return requestFailed()
        }

        // Delegates to the rewarded path, so interstitials are served by the same
        // ApsFullscreenAdapter built from the stored DTBAdResponse.
        return createRewardedAdapter(params, application, activityWeakReference)
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        if (isChildDirected(params)) {
            return requestFailed()
        }

        // Same lookup as for banners. Without a DTBAdResponse, the fullscreen adapter cannot be
        // built.
        val dtbAdResponse = params["dtb_ad_response"] as? DTBAdResponse
            ?: return error(AdapterLoadError.InvalidConfiguration)

        return success(
            ApsFullscreenAdapter(
                activityWeakReference = activityWeakReference,
                dtbAdResponse = dtbAdResponse,
            )
        )
    }

    /**
     * Ignores params and the context and reports only the SDK's global state. It never returns an
     * error.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        return success(AdRegistration.isInitialized())
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>?,
    ): Either<AdapterLoadError, Unit> {
        if (isChildDirected(params)) {
            return requestFailed()
        }

        // Parameter errors from ApsInitParams.create are passed through unchanged, and in that
        // case the SDK is not touched.
        return when (val initParams = ApsInitParams.create(params)) {
            is Either.Error -> error(initParams.error)
            is Either.Success -> {
                val config = initParams.value
                // Registers the app id first. The logging, testing and MRAID settings follow,
                // applied to the SDK configured by this call.
                AdRegistration.getInstance(config.appId, applicationContext)
                AdRegistration.enableLogging(config.verbose)
                AdRegistration.enableTesting(config.test)
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.AUTO_DETECT)
                // Success is reported as soon as these calls return. The code waits for no
                // callback from the SDK.
                success(Unit)
            }
        }
    }

    /**
     * Uses the same code 100200 and error name as the child-directed refusal in
     * ApsBidderAdapter.getBids, so both paths report COPPA the same way.
     */
    private fun requestFailed(): Either.Error<AdapterLoadError, Nothing> = error(
        AdapterLoadError.RequestFailed(
            adapterCode = 100200,
            errorName = "coppa_not_supported",
            reason = "Is child directed set to true but not supported by the network",
        )
    )

    private fun isChildDirected(params: Map<String, Any>): Boolean {
        // Only a Boolean true counts. A missing key, null, or a string "true" is treated as not
        // child-directed.
        return params[KEY_IS_CHILD_DIRECTED] == true
    }
}
