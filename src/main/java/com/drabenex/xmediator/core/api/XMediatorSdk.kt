package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * These entry points go straight to DIComponent and, unlike Interstitial.create and
 * Rewarded.create, do not check isInitialized first.
 */
object XMediatorSdk {

    /**
     * Initializes the SDK and executes the mediation process.
     * It configures the SDK with the provided app key and init settings.
     * You must call this function at the first entry-point in your app to start the SDK.
     *
     * @param activity The activity from where this call is made.
     * @param appKey The app key that identifies your app in mediation.
     * @param initSettings Settings object used for the XMediator SDK initialization.
     * @param initCallback Callback function to be called when the SDK initialization is completed.
     * @param mediationCallback Optional callback function to be called when mediation is finished.
     */
    @JvmStatic
    @JvmOverloads
    fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings = InitSettings(),
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit = { },
    ) = DIComponent.initializer.initialize(
        appKey = appKey,
        activity = activity,
        initSettings = initSettings,
        initCallback = initCallback,
        mediationCallback = mediationCallback
    )

    /**
     * Sets the [UserProperties] that will be used for the mediation requests.
     *
     * @param userProperties The user properties to be set.
     */
    @JvmStatic
    fun setUserProperties(userProperties: UserProperties) {
        // Runs on the caller's thread, unlike consent, which is saved in the background.
        DIComponent.userPropertiesServiceExternal.update(userProperties)
    }

    /**
     * Updates the user consent information that will be used in the mediation requests to the third party SDKs.
     *
     * @param consentInformation The information object with consent details.
     */
    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformation) {
        // The save runs on a new IO coroutine, so this call returns before the consent is stored.
        // A getConsentInformation call made right after may still return the earlier value, or the
        // default when nothing was stored yet.
        CoroutineScope(Dispatchers.IO).launch {
            DIComponent.consentRepository.save(consentInformation)
        }
    }

    /**
     * Obtain the previously stored consent information of the user.
     *
     * @return The consent information.
     */
    @JvmStatic
    fun getConsentInformation(): ConsentInformation = DIComponent.consentRepository.sync ?: ConsentInformation()

    /**
     * Launches the XMediator's Debugging Suite screen.
     *
     * @param context The context used to launch the activity.
     */
    @JvmStatic
    fun openDebuggingSuite(context: Context) {
        // Only a Context is needed here, and the SDK's initialization state is not checked.
        DebuggingSuiteActivity.launch(context)
    }
}
