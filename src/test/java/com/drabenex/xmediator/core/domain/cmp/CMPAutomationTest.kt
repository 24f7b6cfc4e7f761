/*
 * Drives consent automation with the debug geography set to the EEA. XMediatorSdk.initialize must
 * show a consent dialog and hold back the init request until the dialog's positive button is
 * clicked, after which the init body carries a cmp_result. The same run then exercises the public
 * CMPProvider API: the privacy form is available, showing it opens a new dialog whose confirmation
 * completes the callback with no error, and reset makes the form unavailable. awaitDialog links
 * the steps by waiting for a showing dialog other than the one already handled.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.AlertDialog
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.CMPDebugGeography
import com.drabenex.xmediator.core.api.entities.CMPDebugSettings
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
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
class CMPAutomationTest {

    @Test
    fun `in the EEA init gathers consent through the form, reports it, and the privacy form is shown and reset`() {
        val server = SdkHost.startServer()
        val activity = SdkHost.launchActivity()
        val consent = ConsentInformation(isCMPAutomationEnabled = true, cmpDebugSettings = CMPDebugSettings(CMPDebugGeography.EEA))
        var initResult: InitResult? = null

        XMediatorSdk.initialize(activity, SdkHost.APP_KEY, InitSettings(consentInformation = consent), { initResult = it })
        val consentForm = awaitDialog(null)
        // No init request yet: the consent form has to be answered before initialization sends
        // anything.
        assertTrue(server.requests.none { it.path == "/xmediator/init" })
        consentForm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        SdkHost.awaitMain { initResult != null }

        // single also asserts that the init request was sent exactly once.
        val cmpResult = server.requests.single { it.path == "/xmediator/init" }.body!!.getAsJsonObject("cmp_result")
        assertEquals(1, cmpResult["status"].asInt)
        assertEquals("UMP", cmpResult["provider_name"].asString)
        assertTrue(cmpResult["can_request_ads"].asBoolean)

        assertTrue(XMediatorAds.CMPProvider.isPrivacyFormAvailable(activity))
        var completed = false
        var error: CMPError? = null
        XMediatorAds.CMPProvider.showPrivacyForm(activity) { completed = true; error = it }
        awaitDialog(consentForm).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        SdkHost.awaitMain { completed }
        assertNull(error)

        XMediatorAds.CMPProvider.reset(activity)
        assertFalse(XMediatorAds.CMPProvider.isPrivacyFormAvailable(activity))
    }

    /**
     * ShadowAlertDialog exposes only the most recent dialog, so comparing by identity against
     * previous keeps a dialog that was already handled from satisfying the wait at once.
     */
    private fun awaitDialog(previous: AlertDialog?): AlertDialog {
        SdkHost.awaitMain { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !== previous }?.isShowing == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }
}
