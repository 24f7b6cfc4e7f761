/*
 * Plugs the AppLovin SDK in as a mediation network. initialize checks sdk_key, applies consent,
 * gets the SDK instance and waits up to INIT_TIMEOUT_MILLIS for its init callback, then stores the
 * SDK in appLovinSdk. Each create*Adapter goes through loadParams, which fails with Initialization
 * until that field is set, applies the instance's consent again and parses the params before the
 * format adapter is built. isInitialized reads the same field.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.app.Application
import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.applovin.utils.appLovin
import com.drabenex.xmediator.mediation.applovin.utils.applyConsent
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.withTimeoutOrNull

private const val SDK_KEY = "sdk_key"
private const val INIT_TIMEOUT_MILLIS = 10_000L

class XMediatorAppLovinMediationNetwork : MediationNetwork {

    /**
     * Volatile, so the write in initialize is seen by threads running isInitialized or loadParams.
     */
    @Volatile
    private var appLovinSdk: AppLovinSdk? = null

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> = success(appLovinSdk?.isInitialized == true)

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        val sdkKey = params[SDK_KEY] as? String
        // A missing, non-string or blank key stops initialization before any SDK call.
        if (sdkKey.isNullOrBlank()) return error(AdapterLoadError.InvalidConfiguration)
        // Consent is applied before the SDK instance is created and initialized.
        applyConsent(params, applicationContext)

        val sdk = AppLovinSdk.getInstance(sdkKey, AppLovinSdkSettings(applicationContext), applicationContext)
        // A null result means the time ran out. Per SafeContinuation, a callback that arrives
        // after that does not resume the caller.
        val configuration = withTimeoutOrNull(INIT_TIMEOUT_MILLIS) {
            wrapCallback(coroutineContext) { continuation -> sdk.initializeSdk { continuation.resume(it) } }
        }
        XMediatorLogger.debug(Category.appLovin) { "initializeSdk: ${configuration ?: "timed out"}" }
        // On timeout appLovinSdk stays unset, so adapter creation keeps failing and isInitialized
        // keeps reporting false.
        if (configuration == null) return error(AdapterLoadError.InitTimeout)

        appLovinSdk = sdk
        return success(Unit)
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> = loadParams(params, application).map { (sdk, loadParams) ->
        AppLovinBannerAdapter(sdk, loadParams, activityWeakReference.get() ?: application, bannerSize)
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> = loadParams(params, application).map { (sdk, loadParams) ->
        AppLovinInterstitialAdapter(application.applicationContext, sdk, loadParams)
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> = loadParams(params, application).map { (sdk, loadParams) ->
        AppLovinRewardedAdapter(sdk, loadParams)
    }

    // The initialized SDK and the instance's zone, after the instance's consent reached the SDK
    private fun loadParams(
        params: Map<String, Any>,
        context: Context
    ): Either<AdapterLoadError, Pair<AppLovinSdk, AppLovinLoadParams>> {
        // Fails until initialize has succeeded at least once.
        val sdk = appLovinSdk ?: return error(AdapterLoadError.Initialization)
        applyConsent(params, context)
        // Values are stringified before parsing (5 becomes "5"). A parse error from createFrom is
        // returned as is.
        return AppLovinLoadParams.createFrom(params.mapValues { it.value.toString() }).map { sdk to it }
    }
}
