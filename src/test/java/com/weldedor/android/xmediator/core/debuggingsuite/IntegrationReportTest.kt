/*
 * Drives the Debugging Suite's integration report end to end under Robolectric. A fake server
 * serves the fixture, the SDK initializes with user consent given and sale allowed, and the test
 * opens the suite and then the report. It checks that the report's app fields match what the init
 * request sent, and that partners with and without an adapter land in separate lists. It then
 * checks that the share button sends the same data as JSON through a chooser. opened() consumes
 * the last started activity, so each click that starts a screen must come before the opened() call
 * that reads it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.testing.SdkHost
import com.google.gson.JsonParser
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteScreens.opened
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteScreens.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntegrationReportTest {

    @Test
    fun `the integration report shows the app, consent and each partner's adapter, and shares them as text`() {
        // The server keeps the requests it receives, which later gives the init body to compare
        // the report against.
        val server = SdkHost.startServer("src/test/resources/server/debugging-suite.json")
        val host = SdkHost.launchActivity()
        SdkHost.initialize(host, settings = InitSettings(consentInformation = ConsentInformation(hasUserConsent = true, doNotSell = false)))

        XMediatorSdk.openDebuggingSuite(host)
        // The first opened() builds the suite's main menu, and the click starts the report, which
        // the next opened() builds.
        opened().findViewById<View>(R.id.buttonIntegrationReport).performClick()
        val report = opened()
        val integrated = report.findViewById<ViewGroup>(R.id.sdk_integrations)
        // The report fills its list asynchronously; the fixture yields two partners with an
        // adapter, so two rows mean the list is complete.
        SdkHost.awaitMain { integrated.childCount == 2 }

        // What the init request sent about the app and the device is what the report shows
        val init = server.requests.first { it.path == "/xmediator/init" }.body!!
        val app = init.getAsJsonObject("app")
        val device = init.getAsJsonObject("device")
        val xIfa = device["x_ifa"].asString
        assertEquals(host.packageName, app["bundle_id"].asString)
        // Only the app key and SDK version are literals. The other values come from the init
        // request body, so they match whatever this device reported.
        assertEquals(
            listOf("org-app", "1.43.0", app["app_version"].asString, host.packageName, device["ifa"].asString, xIfa, "true", "false"),
            listOf(
                R.id.app_key, R.id.sdk_version, R.id.app_version, R.id.bundle_id, R.id.ifa_id, R.id.xifa_id,
                R.id.x3m_has_user_consent_id, R.id.x3m_do_not_sell_id,
            ).map { report.text(it) }
        )
        // Each row reads as its name, SDK version and adapter version joined by spaces, in list
        // order.
        assertEquals(
            listOf("applovin 11.5.3 11.5.3.0", "tappx 4.1.1 4.1.1.0"),
            integrated.rows(R.id.tv_network_name, R.id.tv_sdk_version, R.id.tv_adapter_version)
        )
        // A partner without an adapter shows its error text instead of versions.
        assertEquals(
            listOf("absent Adapter Missing"),
            report.findViewById<ViewGroup>(R.id.adapter_missing_integrations).rows(R.id.tv_network_name, R.id.tv_adapter_error)
        )

        report.findViewById<View>(R.id.button_share).performClick()
        // peekNextStartedActivity only looks, so the following nextStartedActivity still receives
        // the chooser intent.
        SdkHost.awaitMain { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the actual SEND intent in EXTRA_INTENT, and that inner intent holds
        // the shared text.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val shared = JsonParser.parseString(send.getStringExtra(Intent.EXTRA_TEXT)).asJsonObject
        assertEquals("org-app", shared["appKey"].asString)
        assertEquals(xIfa, shared["xifa"].asString)
        assertEquals(true, shared.getAsJsonObject("consentInfomation")["hasUserConsent"].asBoolean)
        assertEquals(listOf("applovin", "tappx"), shared.getAsJsonArray("integratedAdapters").map { it.asJsonObject["partnerName"].asString })
        assertEquals("11.5.3.0", shared.getAsJsonArray("integratedAdapters")[0].asJsonObject["adapterVersion"].asString)
        assertEquals(listOf("absent"), shared.getAsJsonArray("missingIntegration").map { it.asJsonObject["partnerName"].asString })
    }

    private fun ViewGroup.rows(vararg ids: Int): List<String> = (0 until childCount).map { row ->
        ids.joinToString(" ") { getChildAt(row).findViewById<TextView>(it).text }
    }
}
