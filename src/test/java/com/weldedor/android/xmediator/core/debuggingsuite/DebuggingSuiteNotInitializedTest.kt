/*
 * Opens the debugging suite's screens on a fresh host activity without initializing XMediator and
 * checks that each shows its not-initialized state. The main menu hides the selected partner and
 * in-app testing lists no network. The integration report shows an error and N/D values. Privacy
 * settings and the CMP vendors screen show no consent data.
 */
package com.weldedor.android.xmediator.core.debuggingsuite

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.testing.SdkHost
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteScreens.opened
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteScreens.shown
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteScreens.text
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view.CMPVendorsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Every screen opened before XMediator is initialized shows that state instead of failing. */
@RunWith(RobolectricTestRunner::class)
class DebuggingSuiteNotInitializedTest {

    /**
     * This is built for each test, since JUnit creates one instance per test, and no test here
     * initializes the SDK.
     */
    private val host = SdkHost.launchActivity()

    @After
    fun tearDown() = XMediatorToggles.setToggles(emptySet())

    /**
     * Opens the suite's menu, clicks the given button on it, and returns the screen that the click
     * opened.
     */
    private fun openFromMenu(button: Int): android.app.Activity {
        XMediatorSdk.openDebuggingSuite(host)
        opened().findViewById<View>(button).performClick()
        return opened()
    }

    @Test
    fun `the main menu shows no test network and in-app testing lists no network`() {
        XMediatorSdk.openDebuggingSuite(host)
        val menu = opened()
        assertTrue(menu.shown(R.id.buttonIntegrationReport) && menu.shown(R.id.buttonInAppTesting))
        assertFalse(menu.shown(R.id.containerSelectedPartner))

        menu.findViewById<View>(R.id.buttonInAppTesting).performClick()
        val list = opened().findViewById<ListView>(R.id.networksList)
        // Lets the list's adapter be filled before it is counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, list.adapter.count)
    }

    @Test
    fun `the integration report shows no data and says the SDK is not initialized`() {
        val report = openFromMenu(R.id.buttonIntegrationReport)
        // The error message may appear after the screen opens, so the test waits for it.
        SdkHost.awaitMain { report.shown(R.id.sdk_integrations_error_message) }
        assertEquals("The SDK is not initialized yet", report.text(R.id.sdk_integrations_error_message))
        assertEquals(listOf("N/D", "N/D", "N/D"), listOf(R.id.app_key, R.id.sdk_version, R.id.xifa_id).map { report.text(it) })
        assertEquals(0, report.findViewById<ViewGroup>(R.id.sdk_integrations).childCount)
    }

    @Test
    fun `privacy settings show no consent strings and the CMP vendors screen no vendor`() {
        XMediatorToggles.setToggles(setOf("adapter_consent_resolver"))
        val privacy = openFromMenu(R.id.buttonPrivacySettings)
        SdkHost.awaitMain { privacy.shown(R.id.x3m_consent_information_container) }
        assertEquals(List(4) { "N/D" }, listOf(R.id.x3m_gdpr_applies, R.id.x3m_tcstring, R.id.x3m_additional_consent, R.id.x3m_us_privacy).map { privacy.text(it) })
        // Neither the vendors list button nor the TC string copy button is shown when there is no
        // consent data.
        assertFalse(privacy.shown(R.id.vendorsListButton) || privacy.shown(R.id.button_copy_tcstring))

        // The vendors screen is launched directly on the host rather than from the privacy screen.
        CMPVendorsActivity.launch(host)
        assertEquals(0, opened().findViewById<ViewGroup>(R.id.networks_consent_list).childCount)
    }
}
