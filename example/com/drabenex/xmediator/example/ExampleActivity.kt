/*
 * Runs a scripted tour of the ad SDK from one activity. It sets consent and user properties,
 * starts the SDK, then chains the steps so that each one starts the next. The banner is created
 * right after a successful init, and loading the interstitial starts the full-screen chain.
 * Dismissing the interstitial loads the rewarded ad, and dismissing the rewarded ad leads to the
 * privacy form when one is available, then to the Debugging Suite. The public finished flag is the
 * only signal the harness polls; it is set when init fails or once the suite has been opened.
 */
package com.drabenex.xmediator.example

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.CMPDebugGeography
import com.drabenex.xmediator.core.api.entities.CMPDebugSettings
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.ConsentUtils
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.api.XMediatorAds

/**
 * The example app: passes consent and user properties, starts the SDK through XMediatorAds, shows one banner,
 * one interstitial and one rewarded ad, shows the privacy form once and opens the Debugging Suite, printing
 * every callback.
 */
class ExampleActivity : Activity() {

    /**
     * Read from outside to learn when the scripted flow is over. It is written only here: on a
     * failed init, or after the Debugging Suite opens.
     */
    var finished = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val consent = ConsentInformation(
            hasUserConsent = true,
            doNotSell = false,
            isCMPAutomationEnabled = true,
            cmpDebugSettings = CMPDebugSettings(CMPDebugGeography.EEA),
        )
        // Consent and user properties are set before startWith, so they are already in place when
        // the SDK starts. The same consent object is also passed inside InitSettings, with CMP
        // automation enabled and the debug geography set to EEA.
        XMediatorAds.setConsentInformation(consent)
        XMediatorAds.setUserProperties(UserProperties("example-user", CustomProperties.Builder().addInt("level", 7).build()))

        // The callback receives the init result and prints it, together with the consent now held
        // by the SDK and the TC string from ConsentUtils.
        XMediatorAds.startWith(this, APP_KEY, InitSettings(consentInformation = consent, verbose = true)) { initResult ->
            say("init: $initResult")
            say("consent: ${XMediatorAds.getConsentInformation()}, TC string: ${ConsentUtils.getTcString()}")
            // Only a successful init starts the ads; any other result ends the run at once by
            // setting finished.
            if (initResult is InitResult.Success) showAds() else finished = true
        }
    }

    /**
     * Listeners are registered before anything is created or loaded, so no callback can arrive
     * without its listener.
     */
    private fun showAds() {
        XMediatorAds.Banner.addListener(object : BannerAds.Listener {
            override fun onLoaded(placementId: String, loadResult: LoadResult) = say("banner loaded: ${loadResult.describe()}")
            override fun onImpression(placementId: String, impressionData: ImpressionData) = say("banner impression: ${impressionData.describe()}")
            override fun onClicked(placementId: String) = say("banner clicked")
        })
        XMediatorAds.Banner.create(BANNER, Banner.Size.Phone)
        // The banner view is laid over the content at full width and its own height, pinned to the
        // bottom edge by the FrameLayout gravity.
        addContentView(XMediatorAds.Banner.getView(BANNER), FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM))

        XMediatorAds.Interstitial.addListener(object : InterstitialAds.Listener {
            // The this@ExampleActivity label is needed because inside the anonymous listener, this
            // refers to the listener object.
            override fun onLoaded(placementId: String, loadResult: LoadResult) = onFullscreenLoaded("interstitial", loadResult) {
                XMediatorAds.Interstitial.show(INTERSTITIAL, this@ExampleActivity)
            }
            override fun onShowed(placementId: String) = say("interstitial showed")
            override fun onImpression(placementId: String, impressionData: ImpressionData) = say("interstitial impression: ${impressionData.describe()}")
            override fun onClicked(placementId: String) = say("interstitial clicked")
            override fun onFailedToShow(placementId: String, showError: ShowError) = say("interstitial failed to show: $showError")
            override fun onDismissed(placementId: String) {
                say("interstitial dismissed")
                // Dismissing the interstitial is what starts the rewarded load, so the two
                // full-screen ads never overlap.
                XMediatorAds.Rewarded.load(REWARDED)
            }
        })
        XMediatorAds.Rewarded.addListener(object : RewardedAds.Listener {
            override fun onLoaded(placementId: String, loadResult: LoadResult) = onFullscreenLoaded("rewarded", loadResult) {
                XMediatorAds.Rewarded.show(REWARDED, this@ExampleActivity)
            }
            override fun onShowed(placementId: String) = say("rewarded showed")
            override fun onImpression(placementId: String, impressionData: ImpressionData) = say("rewarded impression: ${impressionData.describe()}")
            override fun onClicked(placementId: String) = say("rewarded clicked")
            override fun onEarnedReward(placementId: String) = say("rewarded earned reward")
            override fun onFailedToShow(placementId: String, showError: ShowError) = say("rewarded failed to show: $showError")
            override fun onDismissed(placementId: String) {
                say("rewarded dismissed")
                // The rewarded dismissal is the last ad step; from here the flow moves to the
                // privacy form and then the Debugging Suite.
                showPrivacyFormAndSuite()
            }
        })
        // Starts the full-screen chain; nothing else in this class loads the interstitial.
        XMediatorAds.Interstitial.load(INTERSTITIAL)
    }

    /**
     * Names of the full-screen ads already shown once, shared by both listeners through
     * onFullscreenLoaded.
     */
    private val shown = mutableSetOf<String>()

    // An ad reloads by itself after it is dismissed: only the first load of each is shown.
    private fun onFullscreenLoaded(name: String, loadResult: LoadResult, show: () -> Unit) {
        say("$name loaded: ${loadResult.describe()}")
        // add returns true only the first time a name is inserted. The first interstitial load
        // returns true and shows the ad; the reload after its dismissal returns false and is only
        // printed.
        if (shown.add(name)) show()
    }

    private fun showPrivacyFormAndSuite() {
        if (XMediatorAds.CMPProvider.isPrivacyFormAvailable(this)) {
            // The callback gets null when the form ends without error. Either way the Debugging
            // Suite opens next, so a form error does not stop the run.
            XMediatorAds.CMPProvider.showPrivacyForm(this) { error ->
                say("privacy form: ${error ?: "completed"}")
                openDebuggingSuite()
            }
        } else {
            openDebuggingSuite()
        }
    }

    private fun openDebuggingSuite() {
        XMediatorAds.openDebuggingSuite(this)
        // Setting finished after opening the suite lets ExampleRun stop polling and pick up the
        // suite activity that was just started.
        finished = true
    }

    /**
     * Each instance becomes its id followed by its outcome, joined with the default ", "
     * separator. Two instances, one loaded and one unused, print as "<id1> loaded, <id2> unused".
     */
    private fun LoadResult.describe() = instances.joinToString { instance ->
        "${instance.information.id} " + when (instance) {
            is InstanceResult.Success -> "loaded"
            is InstanceResult.Failure -> "failed (${instance.error})"
            is InstanceResult.Unused -> "unused"
        }
    }

    /**
     * Prints the network name and eCPM as the impression data reports them, for example
     * "<network>, ecpm 1.5".
     */
    private fun ImpressionData.describe() = "$networkName, ecpm $ecpm"

    companion object {
        const val APP_KEY = "example-app"
        const val BANNER = "banner-placement"
        const val INTERSTITIAL = "interstitial-placement"
        const val REWARDED = "rewarded-placement"

        /**
         * Every line is prefixed with [example] and goes to standard output; ExampleRun imports
         * this same function for its own lines.
         */
        fun say(message: String) = println("[example] $message")
    }
}
