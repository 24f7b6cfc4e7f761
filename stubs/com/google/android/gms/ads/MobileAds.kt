// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads v20+), which no registry serves.
// initialize() posts to the main Looper an InitializationStatus naming what it initialized: the SDK itself (READY) and
// the AdMob adapter (NOT_READY when disableMediationAdapterInitialization was called before). openAdInspector() (called
// by reflection from DeveloperSettingsScreen) calls its listener with no error once initialized, else with error code 1.
// It keeps the RequestConfiguration set last (an empty one before).
package com.google.android.gms.ads

import android.content.Context
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    private var adapterInitializationDisabled = false
    private var status: InitializationStatus? = null
    private var requestConfiguration = RequestConfiguration.Builder().build()

    fun getRequestConfiguration(): RequestConfiguration = requestConfiguration

    fun setRequestConfiguration(requestConfiguration: RequestConfiguration) {
        this.requestConfiguration = requestConfiguration
    }

    fun getInitializationStatus(): InitializationStatus? = status

    fun disableMediationAdapterInitialization(context: Context) {
        adapterInitializationDisabled = true
    }

    fun initialize(context: Context, listener: OnInitializationCompleteListener) = postOnMain {
        val adapterState = if (adapterInitializationDisabled) AdapterStatus.State.NOT_READY else AdapterStatus.State.READY
        val initialized = InitializationStatus(
            mapOf(
                MobileAds::class.java.name to AdapterStatus(AdapterStatus.State.READY),
                AdMobAdapter::class.java.name to AdapterStatus(adapterState),
            )
        )
        status = initialized
        listener.onInitializationComplete(initialized)
    }

    @JvmStatic
    fun openAdInspector(context: Context, listener: OnAdInspectorClosedListener) = postOnMain {
        listener.onAdInspectorClosed(if (status != null) null else AdInspectorError(1, "MobileAds is not initialized."))
    }
}
