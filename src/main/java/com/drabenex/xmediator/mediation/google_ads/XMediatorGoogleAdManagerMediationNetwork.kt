/*
 * Bridges the Google Ad Manager SDK to the mediation core's `MediationNetwork` contract. Each
 * create method parses the raw params map into `GoogleLoadParams` and returns any parse error
 * unchanged. On success it sets the child-directed flag and test mode first, then builds a banner,
 * interstitial or rewarded adapter with a logger built from the same params. `initialize` parses
 * `GoogleInitParams`, sets the child-directed flag and delegates to `SingleInit`; `isInitialized`
 * also reads from `SingleInit`. The trailing builder extension copies an optional targeting map
 * onto an ad request.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.dfp.GoogleAdManagerBannerAdapter
import com.drabenex.xmediator.mediation.google_ads.dfp.GoogleAdManagerInterstitialAdapter
import com.drabenex.xmediator.mediation.google_ads.dfp.GoogleAdManagerRewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleInitParams
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.setCOPPA
import com.drabenex.xmediator.mediation.google_ads.utils.setTestMode
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import java.lang.ref.WeakReference

class XMediatorGoogleAdManagerMediationNetwork : MediationNetwork {

    /**
     * A failed parse returns before `setCOPPA` or `setTestMode` runs, so a bad params map leaves
     * global settings as they were. On success both setters run before the adapter is built, so
     * the child-directed and test flags come from this request's params. The activity reference is
     * passed to the adapter as given.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> =
        when (val loadParams = GoogleLoadParams.createFrom(params)) {
            is Either.Error -> error(loadParams.error)
            is Either.Success -> {
                setCOPPA(loadParams.value.consent.isChildDirected)
                setTestMode(loadParams.value.isTest, application)
                success(GoogleAdManagerBannerAdapter(bannerSize, loadParams.value, application, GoogleLogger.buildLogger(loadParams.value), activityWeakReference))
            }
        }

    /**
     * Same parse-then-configure flow as the banner path, except no size is passed to the adapter.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        when (val loadParams = GoogleLoadParams.createFrom(params)) {
            is Either.Error -> error(loadParams.error)
            is Either.Success -> {
                setCOPPA(loadParams.value.consent.isChildDirected)
                setTestMode(loadParams.value.isTest, application)
                success(GoogleAdManagerInterstitialAdapter(loadParams.value, application, GoogleLogger.buildLogger(loadParams.value), activityWeakReference))
            }
        }

    /**
     * Same flow as the interstitial path; only the adapter class differs.
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> =
        when (val loadParams = GoogleLoadParams.createFrom(params)) {
            is Either.Error -> error(loadParams.error)
            is Either.Success -> {
                setCOPPA(loadParams.value.consent.isChildDirected)
                setTestMode(loadParams.value.isTest, application)
                success(GoogleAdManagerRewardedAdapter(loadParams.value, application, GoogleLogger.buildLogger(loadParams.value), activityWeakReference))
            }
        }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        // This parse is used directly as a value, not unwrapped from an `Either`, so there is no
        // error branch here. `setCOPPA` runs before `SingleInit.initialize` so the child-directed
        // flag is already set when initialization starts.
        val info = GoogleInitParams.createFrom(params)
        setCOPPA(info.consent.isChildDirected)
        return SingleInit.initialize(applicationContext, info)
    }

    /**
     * `params` and `applicationContext` are ignored; the answer comes only from `SingleInit`.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> = SingleInit.isInitialized()
}

/**
 * A null map adds nothing and returns the builder unchanged. Otherwise each entry becomes one call
 * to the SDK's two-argument `addCustomTargeting`; that overload differs in parameters, so the call
 * does not recurse. For example, {"a" to "1", "b" to "2"} makes two calls. The builder is returned
 * so the call can be chained.
 */
fun AdManagerAdRequest.Builder.addCustomTargeting(customTargeting: Map<String, String>?): AdManagerAdRequest.Builder {
    customTargeting?.forEach {
        addCustomTargeting(it.key, it.value)
    }

    return this
}
