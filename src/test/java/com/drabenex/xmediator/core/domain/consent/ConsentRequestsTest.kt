/*
 * Checks that privacy data set before init reaches every request the SDK sends. IAB strings are
 * written to the default shared preferences, consent and user properties are set through the
 * public API, and a crash report is left in the cache so that an error request is sent too. After
 * init and one interstitial load, the init, waterfall, matched-request and error bodies must all
 * carry the same consent block and user properties. A second part sets child-directed consent and
 * expects the next waterfall to send an empty advertising id. The load helper waits for onLoaded
 * and fails on any load error.
 */
package com.drabenex.xmediator.core.domain.consent

import android.app.Activity
import android.content.Context
import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.domain.CustomKey
import com.drabenex.android.xmediator.device_properties.domain.key
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.CMPDebugGeography
import com.drabenex.xmediator.core.api.entities.CMPDebugSettings
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.stubs.server.MediationServerStandIn
import com.drabenex.xmediator.testing.SdkHost
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentRequestsTest {

    /**
     * Written to preferences and expected back unchanged as consent_string in every request.
     */
    private val tcString = "CPXegUAPXegUAEsABBENBkCAAP_AAAAAAAggF5wAgABALzAAAAAA"

    @Test
    fun `consent, IAB strings and user properties reach every request, the network and the getters`() {
        val app = RuntimeEnvironment.getApplication()
        // packageName_preferences is the file name Android uses for the default shared
        // preferences, where the IAB keys are stored; commit writes synchronously, so the values
        // are in place before anything starts.
        app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE).edit()
            .putString("IABTCF_TCString", tcString)
            .putString("IABTCF_AddtlConsent", "2~1.35~dv.")
            .putString("IABUSPrivacy_String", "1YNN")
            .putInt("IABTCF_gdprApplies", 1)
            .commit()
        // A crash report left by the previous session, sent to xmediator/error after init
        File(app.cacheDir, "xmediator-errors").apply { mkdirs() }
            .resolve("error-1.json").writeText("""{"id":"1","type":"crash","timestamp_seconds":1}""")
        val server = SdkHost.startServer("src/test/resources/server/consent-resolver.json")
        val activity = SdkHost.launchActivity()

        val debugSettings = CMPDebugSettings(CMPDebugGeography.NotEEA)
        // hasUserConsent false and doNotSell true are checked later in both the getters and the
        // requests; isChildDirected is left unset, so it must be missing from the consent JSON.
        XMediatorAds.setConsentInformation(
            ConsentInformation(hasUserConsent = false, doNotSell = true, isCMPAutomationEnabled = true, cmpDebugSettings = debugSettings)
        )
        XMediatorSdk.setUserProperties(UserProperties("user-1", CustomProperties.Builder().addString("level", "7").build()))
        // The wait keys on doNotSell, one of the fields just set, before the other stored fields
        // are read back.
        SdkHost.awaitMain { XMediatorAds.getConsentInformation()?.doNotSell == true }
        val stored = XMediatorAds.getConsentInformation()!!
        assertEquals(false, stored.hasUserConsent)
        assertEquals(null, stored.isChildDirected)
        assertTrue(stored.isCMPAutomationEnabled)
        assertEquals(debugSettings, stored.cmpDebugSettings)
        // Init runs only after consent and user properties are in place, so the init request
        // itself must already carry them.
        SdkHost.initialize(activity, awaitNetworks = true)
        // what the advertising id provider would have given (Play services are absent here)
        DeviceProperties.addCustomProperty(key(CustomKey.ADS_IFA) to "ifa-1")
        load(activity)

        // single fails if a request was sent more than once; the notify and error requests are
        // awaited because they can go out after the load has finished.
        val init = server.single("/xmediator/init")
        val waterfall = server.single("/xmediator/waterfall")
        val notify = server.await("/xmediator/waterfall/matched-request")
        val error = server.await("/xmediator/error")
        // The same assertions run on all four bodies, so any request type that builds its consent
        // block differently fails here.
        for (request in listOf(init, waterfall, notify, error)) {
            val consent = request.body!!.getAsJsonObject("consent")
            assertFalse(consent["has_user_consent"].asBoolean)
            assertTrue(consent["do_not_sell"].asBoolean)
            // isChildDirected was never set, so the key must be left out, not sent as false.
            assertFalse(consent.has("is_child_directed"))
            assertEquals(1, consent["gdpr_applies"].asInt)
            assertEquals(tcString, consent["consent_string"].asString)
            assertEquals("1YNN", consent["us_privacy_string"].asString)
            val userProperties = request.body!!.getAsJsonObject("user_properties")
            assertEquals("user-1", userProperties["app_user_id"].asString)
            assertEquals("7", userProperties["level"].asString)
        }
        // The error request is not part of the user-id header check.
        listOf(init, waterfall, notify).forEach { assertEquals("user-1", it.headers["x3m-user-id"]) }
        // the consent resolver is off until the init response turns it on: before it, no additional consent string
        assertFalse(init.body!!.getAsJsonObject("consent").has("additional_consent_string"))
        // The waterfall is sent after the init response, so it carries the AddtlConsent value
        // written to preferences at the start.
        assertEquals("2~1.35~dv.", waterfall.body!!.getAsJsonObject("consent")["additional_consent_string"].asString)
        // CMP automation was not enabled: no result
        assertFalse(init.body!!.has("cmp_result"))
        // The ifa added as a custom device property is the value the waterfall's device block
        // reports.
        assertEquals("ifa-1", waterfall.body!!.getAsJsonObject("device")["ifa"].asString)
        // the network got the consent through its params
        val tappxPrivacy = app.getSharedPreferences("tappx_privacy", Context.MODE_PRIVATE)
        // Each default is the opposite of the expected value, so a missing key fails both
        // assertions.
        assertFalse(tappxPrivacy.getBoolean("has_user_consent", true))
        assertTrue(tappxPrivacy.getBoolean("do_not_sell", false))

        // a child-directed user: no advertising id from then on
        XMediatorSdk.setConsentInformation(ConsentInformation(isChildDirected = true))
        // Waiting on isChildDirected makes sure the new consent is stored before the second load.
        SdkHost.awaitMain { XMediatorSdk.getConsentInformation().isChildDirected == true }
        load(activity)
        // last picks the waterfall sent by the second load.
        val childWaterfall = server.requests.filter { it.path == "/xmediator/waterfall" }.last().body!!
        assertTrue(childWaterfall.getAsJsonObject("consent")["is_child_directed"].asBoolean)
        // The ifa is sent as an empty string, not omitted, even though the custom property set
        // earlier still holds ifa-1.
        assertEquals("", childWaterfall.getAsJsonObject("device")["ifa"].asString)
    }

    /**
     * Fails unless exactly one request with that path has been received.
     */
    private fun MediationServerStandIn.single(path: String): MediationServerStandIn.ReceivedRequest =
        requests.single { it.path == path }

    /**
     * Waits until a request with the path has arrived, then still requires that only one did.
     */
    private fun MediationServerStandIn.await(path: String): MediationServerStandIn.ReceivedRequest {
        SdkHost.awaitMain { requests.any { it.path == path } }
        return single(path)
    }

    /**
     * Creates a fresh interstitial on each call and blocks on the main looper until onLoaded; a
     * load failure throws from the listener through error, ending the test with the error's text.
     */
    private fun load(activity: Activity) {
        var loaded = false
        Interstitial.create(activity, "interstitial-placement").apply {
            listener = object : Interstitial.Listener {
                override fun onLoaded(loadResult: LoadResult) { loaded = true }
                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) = error("$loadError")
                override fun onShowed() = Unit
                override fun onFailedToShow(showError: ShowError) = Unit
                override fun onImpression(impressionData: ImpressionData) = Unit
                override fun onClicked() = Unit
                override fun onDismissed() = Unit
            }
        }.load()
        SdkHost.awaitMain { loaded }
    }
}
