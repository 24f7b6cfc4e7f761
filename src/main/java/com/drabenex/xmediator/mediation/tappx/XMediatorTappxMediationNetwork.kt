/*
 * Serves as the Tappx entry point for the mediation core. initialize applies consent and sets an
 * atomic flag, and isInitialized reports that flag. Each create*Adapter call parses
 * TappxLoadParams, applies consent again from the same params and builds the adapter for its
 * format. The three creation paths share one shape: a parse error is returned unchanged, and
 * consent is written only once parsing succeeds. None of the creation methods checks the
 * initialized flag.
 */
package com.drabenex.xmediator.mediation.tappx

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
import com.drabenex.xmediator.mediation.tappx.entities.Consent
import com.drabenex.xmediator.mediation.tappx.entities.TappxLoadParams
import com.drabenex.xmediator.mediation.tappx.mediation.TappxBannerAdapter
import com.drabenex.xmediator.mediation.tappx.mediation.TappxInterstitialAdapter
import com.drabenex.xmediator.mediation.tappx.mediation.TappxRewardedAdapter
import com.drabenex.xmediator.mediation.tappx.utils.applyConsent
import com.drabenex.xmediator.mediation.tappx.utils.SharedPreferencesProvider
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class XMediatorTappxMediationNetwork : MediationNetwork {

    /**
     * This flag is set to true only in initialize and is never reset.
     */
    private val isInitialized = AtomicBoolean(false)

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // This always returns success; before initialize has run it returns false rather than an
        // error.
        return success(isInitialized.get())
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        // The first Consent.createFrom call in the process also fixes the resolver flag and vendor
        // id cached in Consent's companion.
        val consent = Consent.createFrom(params)
        applyConsent(applicationContext, consent, SharedPreferencesProvider(applicationContext))

        // The flag is set only after consent has been applied, and initialize always returns
        // success.
        isInitialized.set(true)
        return success(Unit)
    }

    /**
     * A missing or blank app_key becomes AdapterLoadError.InvalidConfiguration from
     * TappxLoadParams. In that case no consent is applied and no adapter is built.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        when (val adapterParams = TappxLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(adapterParams.error)
            is Either.Success -> {
                val applicationContext = application.applicationContext
                // Consent is written again on every adapter creation, so the values in this call's
                // params are stored before the adapter exists.
                val consent = Consent.createFrom(params)
                applyConsent(applicationContext, consent, SharedPreferencesProvider(applicationContext))

                val adapter = TappxInterstitialAdapter(adapterParams.value, applicationContext)
                success(adapter)
            }
        }

    /**
     * This follows the same steps as the interstitial path, ending in a TappxRewardedAdapter.
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> =
        when (val adapterParams = TappxLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(adapterParams.error)
            is Either.Success -> {
                val applicationContext = application.applicationContext
                val consent = Consent.createFrom(params)
                applyConsent(applicationContext, consent, SharedPreferencesProvider(applicationContext))

                val adapter = TappxRewardedAdapter(adapterParams.value, applicationContext)
                success(adapter)
            }
        }

    /**
     * This follows the same steps as the other formats, and bannerSize is passed only to the
     * adapter, not to consent handling.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> =
        when (val adapterParams = TappxLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(adapterParams.error)
            is Either.Success -> {
                val applicationContext = application.applicationContext
                val consent = Consent.createFrom(params)
                applyConsent(applicationContext, consent, SharedPreferencesProvider(applicationContext))

                val adapter = TappxBannerAdapter(adapterParams.value, bannerSize, applicationContext)
                success(adapter)
            }
        }
}
