package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.cmp.CMPProviderService
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.di.DIComponent

/**
 * XMediatorAds
 *
 * XMediatorAds is a singleton that implements both the Interstitial and Rewarded functionality. It provides
 * these methods to load, check for readiness, and present those ads, in addition to useful initialization and configuration methods.
 *
 * Use this class to:
 * - Start the XMediatorAds SDK and configure publisher and user information
 * - Load and play Interstitials
 * - Check the readiness status of a Rewarded or Interstitial
 *
 * @property Interstitial - interstitial
 * @property Rewarded - rewarded
 * @property Banner - banner
 * @property CMPProvider - cmpProvider
 */

object XMediatorAds {

    /**
     * These properties are set when XMediatorAds is first touched, in declaration order. This
     * happens before the body of startWith runs, so the DIComponent providers are called before
     * DIComponent.startWith.
     */
    @JvmStatic
    val Interstitial: InterstitialAds = DIComponent.provideInterstitialAds()
    @JvmStatic
    val Rewarded: RewardedAds = DIComponent.provideRewardedAds()
    @JvmStatic
    val Banner: BannerAds = DIComponent.provideBannerAds()


    @JvmStatic
    val CMPProvider: CMPProviderService = DIComponent.provideCMPProviderService()
    /**
     * Start the XMediatorAds SDK with a specific [activity], [appKey] and some other settings from [initSettings].
     * [initCallback] will trigger once the sdk initialization finishes and will return an instance of the [InitResult] class with the result of the initialization..
     */
    @JvmStatic
    fun startWith(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings = InitSettings(),
        initCallback: (initResult: InitResult) -> Unit
    ) {
        // DIComponent gets the test and verbose flags before XMediatorSdk.initialize starts.
        DIComponent.startWith(activity, initSettings.test, initSettings.verbose)

        // If initialize calls this callback before returning, "Init finished" is logged ahead of
        // the "Called #startWith" line below.
        XMediatorSdk.initialize(activity, appKey, initSettings, { initResult ->
            XMediatorLogger.info(Category.xMediatorAdsInit) { "Init finished, test:${initSettings.test}, verbose: ${initSettings.verbose}" }

            initCallback(initResult)
        })

        XMediatorLogger.info(Category.xMediatorAdsInit) { "Called #startWith, test:${initSettings.test}, verbose: ${initSettings.verbose}" }
    }

    /**
     * Start the XMediatorAds SDK with a specific [activity] and [appKey]
     * [initCallback] will trigger once the sdk initialization finishes and will return an instance of the [InitResult] class with the result of the initialization..
     */
    @JvmStatic
    fun startWith(activity: Activity, appKey: String, initCallback: (initResult: InitResult) -> Unit) {
        // Java cannot use Kotlin default arguments without @JvmOverloads, so this overload gives
        // Java callers a form without InitSettings.
        startWith(activity, appKey, InitSettings(), initCallback)
    }

    /**
     * Sets user properties that are used to serve targeted ads.
     */
    @JvmStatic
    fun setUserProperties(userProperties: UserProperties) {
        XMediatorLogger.info(Category.xMediatorAdsInit) { "Called #setUserProperties" }

        XMediatorSdk.setUserProperties(userProperties)
    }

    /**
     * Sets consent information. See documentation for more info on the usage of this method.
     */
    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformation) {
        XMediatorLogger.info(Category.xMediatorAdsInit) { "Called #setConsentInformation" }

        XMediatorSdk.setConsentInformation(consentInformation)
    }

    /**
     * Returns current consent information.
     */
    @JvmStatic
    fun getConsentInformation(): ConsentInformation? = XMediatorSdk.getConsentInformation()

    /**
     * Open up the terminal that contains all the debugging information
     */
    @JvmStatic
    fun openDebuggingSuite(context: Context) {
        XMediatorSdk.openDebuggingSuite(context)
    }
}
