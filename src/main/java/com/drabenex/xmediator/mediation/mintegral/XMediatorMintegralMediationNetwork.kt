/*
 * Connects the Mintegral SDK to the mediation layer: it reports whether the SDK is up, starts it
 * with the configured app id and key, and builds interstitial and rewarded adapters. initialize
 * checks both credentials and applies consent. It then suspends on the SDK's init listener for at
 * most ten seconds, turning success, failure and timeout into an Either. Both adapter factories go
 * through loadParams, so consent is applied before the load params are parsed. The two factories
 * differ only in the adapter class and the rewarded flag given to
 * MintegralFullScreenCustomAdapter.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import android.app.Application
import android.content.Context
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
import com.drabenex.xmediator.mediation.mintegral.utils.applyConsent
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.MBridgeSDK
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Keys looked up in the network params map; the timeout below is in milliseconds.
 */
private const val APP_ID = "app_id"
private const val APP_KEY = "app_key"
private const val INIT_TIMEOUT_MILLIS = 10_000L

class XMediatorMintegralMediationNetwork : MediationNetwork {

    /**
     * Reads the SDK's own flag and ignores params and context, so the result is always a success
     * carrying true or false.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> = success(MBridgeSDK.isInitialized)

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        val appId = params[APP_ID] as? String
        val appKey = params[APP_KEY] as? String
        // A missing, non-String, empty or whitespace-only value fails before any SDK call; for
        // example, app_key given as the Int 12345 fails the as? String cast and counts as missing.
        if (appId.isNullOrBlank() || appKey.isNullOrBlank()) return error(AdapterLoadError.InvalidConfiguration)
        // Consent is pushed before MBridgeSDK.init, so the SDK has it when it starts.
        applyConsent(params, applicationContext)

        // If neither listener method resumes within 10,000 ms, withTimeoutOrNull yields null and
        // the elvis after the block maps it to InitTimeout.
        return withTimeoutOrNull(INIT_TIMEOUT_MILLIS) {
            // The value handed to continuation.resume becomes the result of this block.
            wrapCallback<Either<AdapterLoadError, Unit>>(coroutineContext) { continuation ->
                MBridgeSDK.init(applicationContext, appId, appKey, object : MBridgeSDK.InitListener {
                    override fun onInitSuccess() = continuation.resume(success(Unit))

                    // The SDK's reason text is only logged; the caller gets the generic
                    // Initialization error.
                    override fun onInitFail(reason: String) {
                        XMediatorLogger.warning(Category.mintegral) { "init failed: $reason" }
                        continuation.resume(error(AdapterLoadError.Initialization))
                    }
                })
            }
        } ?: error(AdapterLoadError.InitTimeout)
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> = loadParams(params, application).map {
        // A load-params parse failure passes through map unchanged, and no adapter is built.
        MintegralInterstitialAdapter(it, activityWeakReference, MintegralFullScreenCustomAdapter(rewarded = false))
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> = loadParams(params, application).map {
        MintegralRewardedAdapter(it, activityWeakReference, MintegralFullScreenCustomAdapter(rewarded = true))
    }

    // The instance's unit, after the instance's consent reached the SDK
    private fun loadParams(params: Map<String, Any>, context: Context): Either<AdapterLoadError, MintegralLoadParams> {
        // This runs even when createFrom then fails, so consent is applied either way.
        applyConsent(params, context)
        return MintegralLoadParams.createFrom(params)
    }
}
