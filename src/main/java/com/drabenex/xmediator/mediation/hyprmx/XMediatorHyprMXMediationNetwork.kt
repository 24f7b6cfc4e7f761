/*
 * Connects the mediation framework to the HyprMX SDK. It parses raw parameter maps into init or
 * load params, initializes the SDK, and builds fullscreen and banner adapters. Initialization
 * needs a live Activity to read or create a persisted user id. It then suspends until the SDK's
 * listener reports back, and on success records the params in the shared orchestrator that
 * isInitialized queries. Every adapter factory pushes the current consent status to the SDK before
 * building its adapter, so consent is global SDK state that is refreshed on each creation.
 */
package com.drabenex.xmediator.mediation.hyprmx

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
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXIf
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Preference key in the "hyprmx_prefs" file under which the generated user id is kept across
 * launches.
 */
private const val HYPRMX_USER_ID_KEY = "hyprUserId"

internal class XMediatorHyprMXMediationNetwork : MediationNetwork {
    /**
     * Shared across calls: the init-complete listener records params here, and isInitialized asks
     * it whether those params were already used.
     */
    private val initOrchestrator = SingleInit()

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Malformed params return the parse error without consulting the orchestrator.
        return when (val initParams = HyprMXInitParams.createFrom(params)) {
            is Either.Error -> error(initParams.error)
            is Either.Success -> initOrchestrator.isInitializedFor(initParams.value)
        }
    }

    /**
     * A parse error is returned first. After that, a null or already cleared activity reference
     * yields RequestFailed with reason MISSING_ACTIVITY before the SDK is touched.
     */
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> = when (val initParams = HyprMXInitParams.createFrom(params)) {
        is Either.Error -> error(initParams.error)
        is Either.Success -> activity?.get()?.let { currentActivity ->
            initializeHyprMX(
                applicationContext,
                initParams.value,
                currentActivity
            )
        } ?: error(AdapterLoadError.RequestFailed(reason = "MISSING_ACTIVITY"))
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        when (val loadParams = HyprMXLoadParams.createFrom(params)) {
            is Either.Error -> error(loadParams.error)
            is Either.Success -> {
                // Consent is applied to the SDK globally before the adapter exists, so the load
                // that follows uses the latest consent values.
                loadParams.value.updateConsent()
                success(
                    HyprMXFullscreenAdapter(
                        loadParams.value
                    )
                )
            }
        }

    /**
     * Rewarded ads reuse the same fullscreen adapter type as interstitials, built from the same
     * load params.
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> =
        when (val loadParams = HyprMXLoadParams.createFrom(params)) {
            is Either.Error -> error(loadParams.error)
            is Either.Success -> {
                loadParams.value.updateConsent()
                success(
                    HyprMXFullscreenAdapter(
                        loadParams.value
                    )
                )
            }
        }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> =
        when (val loadParams = HyprMXLoadParams.createFrom(params)) {
            is Either.Error -> error(loadParams.error)
            is Either.Success -> {
                // Unlike the fullscreen adapters, the banner adapter also keeps the weak activity
                // reference and the requested size.
                loadParams.value.updateConsent()
                success(
                    HyprMXBannerAdapter(
                        loadParams.value,
                        activityWeakReference,
                        bannerSize
                    )
                )
            }
        }

    private suspend fun initializeHyprMX(
        applicationContext: Context,
        initParams: HyprMXInitParams,
        activity: Activity
    ): Either<AdapterLoadError, Unit> {
        // Resolved before entering the callback block so the IO-dispatched preference read
        // completes first.
        val userId = getUserId(activity)
        // Suspends until the listener resumes safeContinuation with either success or an
        // Initialization error.
        return wrapCallback(coroutineContext) { safeContinuation ->
            val consent = initParams.consent

            val consentStatus = consentStatus(consent)

            val initListener = getInitializationListener(initParams, safeContinuation)

            // A null isChildDirected selects the overload without the child-directed flag, leaving
            // it to the SDK default. True or false is passed explicitly.
            if (consent.isChildDirected == null) {
                // default behavior
                HyprMX.initialize(
                    applicationContext,
                    initParams.distributorId,
                    userId,
                    consentStatus,
                    initListener
                )
            } else {
                // child-directed
                HyprMX.initialize(
                    applicationContext,
                    initParams.distributorId,
                    userId,
                    consentStatus,
                    consent.isChildDirected,
                    initListener
                )
            }
        }
    }

    // Reads the persisted user id, creating and storing a random one on first use
    private suspend fun getUserId(activity: Activity): String = withContext(Dispatchers.IO) {
        val sharedPref = activity.getSharedPreferences("hyprmx_prefs", Context.MODE_PRIVATE)
        // On first run getString returns null, so a random UUID is generated and saved with
        // apply(), which writes asynchronously. Later calls find and return that same string.
        val userId = sharedPref.getString(HYPRMX_USER_ID_KEY, null) ?: run {
            val newUserId = UUID.randomUUID().toString()
            sharedPref
                .edit()
                .putString(HYPRMX_USER_ID_KEY, newUserId)
                .apply()
            newUserId
        }

        return@withContext userId
    }

    /**
     * Called by every adapter factory so the SDK's global consent tracks the consent carried in
     * each load request.
     */
    private fun HyprMXLoadParams.updateConsent() {
        val consentStatus = consentStatus(consent)
        HyprMX.setConsentStatus(consentStatus)
    }

    /**
     * Maps the three-state consent flag: true gives CONSENT_GIVEN, false gives CONSENT_DECLINED,
     * and null (not provided) gives CONSENT_STATUS_UNKNOWN.
     */
    internal fun consentStatus(consent: Consent) = when (consent.hasUserConsent) {
        true -> ConsentStatus.CONSENT_GIVEN
        false -> ConsentStatus.CONSENT_DECLINED
        null -> ConsentStatus.CONSENT_STATUS_UNKNOWN
    }

    private fun getInitializationListener(
        initParams: HyprMXInitParams,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) = object : HyprMXIf.HyprMXInitializationListener {
        override fun initializationComplete() {
            // Recorded before resuming, so a caller woken by success already sees isInitialized
            // reflect these params.
            initOrchestrator.wasInitializedWith(initParams)
            safeContinuation.resume(success(Unit))
        }

        override fun initializationFailed() {
            // Nothing is recorded on failure, so the orchestrator's state for these params is left
            // as it was.
            safeContinuation.resume(error(AdapterLoadError.Initialization))
        }
    }
}
