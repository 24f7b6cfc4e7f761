/*
 * Runs consent automation with the debug geography outside the EEA and expects init to go ahead
 * with no dialog at all. The init request still carries a cmp_result with the provider name and
 * can_request_ads true. The privacy form is then reported unavailable, and asking to show it fails
 * through the callback with ShowPrivacyFormFailed, again without opening a dialog.
 */
package com.drabenex.xmediator.core.domain.cmp

import com.drabenex.xmediator.core.api.entities.CMPDebugGeography
import com.drabenex.xmediator.core.api.entities.CMPDebugSettings
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.testing.SdkHost
import com.weldedor.android.xmediator.core.api.XMediatorAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class CMPOutsideEeaTest {

    @Test
    fun `outside the EEA init shows no form and the privacy form is not available`() {
        val server = SdkHost.startServer()
        val activity = SdkHost.launchActivity()
        val consent = ConsentInformation(isCMPAutomationEnabled = true, cmpDebugSettings = CMPDebugSettings(CMPDebugGeography.NotEEA))

        SdkHost.initialize(activity, settings = InitSettings(consentInformation = consent), awaitNetworks = false)

        // Null here means no dialog was created at any point during init.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        val cmpResult = server.requests.single { it.path == "/xmediator/init" }.body!!.getAsJsonObject("cmp_result")
        assertEquals("UMP", cmpResult["provider_name"].asString)
        assertTrue(cmpResult["can_request_ads"].asBoolean)
        assertFalse(XMediatorAds.CMPProvider.isPrivacyFormAvailable(activity))
        var error: CMPError? = null
        XMediatorAds.CMPProvider.showPrivacyForm(activity) { error = it }
        // The callback can arrive later on the main looper, so the test waits for it instead of
        // reading error right after the call.
        SdkHost.awaitMain { error != null }
        assertTrue(error is CMPError.ShowPrivacyFormFailed)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
