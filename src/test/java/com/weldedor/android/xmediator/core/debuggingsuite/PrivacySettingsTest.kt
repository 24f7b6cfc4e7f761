/*
 * Checks that the Debugging Suite's privacy screens report consent from two sources: the init
 * settings and the IAB keys a consent tool leaves in the default shared preferences. The test
 * builds a real TCF v2 TC string with tcString, stores it beside additional consent, US privacy
 * and gdprApplies values, and initializes with doNotSell and child-directed set. It then reads the
 * privacy screen's fields, exercises its two copy buttons, and opens the vendors screen, where
 * networks are grouped by whether their TCF vendor has consent.
 */
package com.weldedor.android.xmediator.core.debuggingsuite

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.testing.SdkHost
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteScreens.opened
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteScreens.shown
import com.weldedor.android.xmediator.core.debuggingsuite.SuiteScreens.text
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PrivacySettingsTest {

    @Test
    fun `privacy settings show the consent and the IAB strings, and the CMP vendors screen each network's vendor consent`() {
        SdkHost.startServer("src/test/resources/server/debugging-suite.json")
        // The privacy settings button is checked as shown under this toggle; XMediatorToggles is
        // global state.
        XMediatorToggles.setToggles(setOf("adapter_consent_resolver"))
        val host = SdkHost.launchActivity()
        // What a CMP leaves in the default preferences: consent for TCF vendor 10 (tappx) but not 20 (applovin)
        val tcString = tcString(consentedVendors = setOf(10), maxVendorId = 20)
        // "<package>_preferences" is the file Android's default shared preferences use, which is
        // where the IAB keys are stored. commit() writes synchronously, before initialize reads
        // them.
        host.getSharedPreferences("${host.packageName}_preferences", Context.MODE_PRIVATE).edit()
            .putString("IABTCF_TCString", tcString)
            .putString("IABTCF_AddtlConsent", "2~30~dv.")
            .putString("IABUSPrivacy_String", "1YYN")
            .putInt("IABTCF_gdprApplies", 1)
            .commit()
        SdkHost.initialize(host, settings = InitSettings(consentInformation = ConsentInformation(doNotSell = true, isChildDirected = true)))

        XMediatorAds.openDebuggingSuite(host)
        val menu = opened()
        assertTrue(menu.shown(R.id.buttonPrivacySettings))
        menu.findViewById<View>(R.id.buttonPrivacySettings).performClick()
        val privacy = opened()
        // The vendor counts are filled in last, so the test waits until the not-granted line is
        // visible.
        SdkHost.awaitMain { privacy.shown(R.id.notGrantedVendors) }

        // gdprApplies is stored as the int 1 and shown as "1". Both flags are expected as "true",
        // as are doNotSell and isChildDirected at init. The counts are one unsupported and one
        // not-granted network.
        assertEquals(
            listOf("1", tcString, "2~30~dv.", "1YYN", "true", "true", "Unsupported vendors: 1", "Vendors without consent: 1"),
            listOf(
                R.id.x3m_gdpr_applies, R.id.x3m_tcstring, R.id.x3m_additional_consent, R.id.x3m_us_privacy,
                R.id.x3m_us_privacy_flag, R.id.x3m_child_directed_flag, R.id.unsupportedVendors, R.id.notGrantedVendors,
            ).map { privacy.text(it) }
        )
        privacy.findViewById<View>(R.id.button_copy_tcstring).performClick()
        val clipboard = privacy.getSystemService(ClipboardManager::class.java)
        assertEquals(tcString, clipboard.primaryClip!!.getItemAt(0).text)
        // The toast names the preference key that was copied.
        assertEquals("IABTCF_TCString copied to the clipboard", ShadowToast.getTextOfLatestToast())
        privacy.findViewById<View>(R.id.button_copy_ac_string).performClick()
        // Copying the additional consent string replaces the TC string on the clipboard.
        assertEquals("2~30~dv.", clipboard.primaryClip!!.getItemAt(0).text)

        privacy.findViewById<View>(R.id.vendorsListButton).performClick()
        val vendors = opened().findViewById<ViewGroup>(R.id.networks_consent_list)
        SdkHost.awaitMain { vendors.childCount > 0 }
        // Section headers are plain TextViews and are read as is. A network row joins only its
        // visible name and vendor id, so "absent", which shows no vendor id, reads as its name
        // alone.
        val lines = (0 until vendors.childCount).map { vendors.getChildAt(it) }.map { row ->
            if (row is TextView) row.text.toString()
            else listOf(R.id.name, R.id.vendorId).map { row.findViewById<TextView>(it) }.filter { it.visibility == View.VISIBLE }.joinToString(" ") { it.text }
        }
        assertEquals(listOf("Unsupported", "absent", "TCF not granted", "applovin Vendor ID: 20", "TCF granted", "tappx Vendor ID: 10"), lines)
    }

    /** A TCF v2 TC string (core segment, IAB format) giving consent to [consentedVendors] only. */
    private fun tcString(consentedVendors: Set<Int>, maxVendorId: Int): String {
        // Bits are collected as '0' and '1' characters. Here the header takes 213 bits, the vendor
        // section 16 + 1 + 20, and the trailing fields 29, giving 279 bits that pad to 280, that
        // is 35 bytes.
        val bits = StringBuilder()
        // Writes the low width bits of value, most significant first; for example put(2, 6)
        // appends "000010".
        fun put(value: Long, width: Int) = (width - 1 downTo 0).forEach { bits.append((value shr it) and 1L) }
        // version, created, last updated, CMP id and version, consent screen, language, vendor list version,
        // policy version, service specific, non-standard texts, special features, purposes, LI purposes, purpose one, country
        listOf(2 to 6, 0 to 36, 0 to 36, 1 to 12, 1 to 12, 0 to 6, 0 to 12, 1 to 12, 2 to 6, 0 to 1, 0 to 1, 0 to 12, 0 to 24, 0 to 24, 0 to 1, 0 to 12)
            .forEach { (value, width) -> put(value.toLong(), width) }
        // The vendor section starts with the highest vendor id covered, which also sets how many
        // bitfield bits follow.
        put(maxVendorId.toLong(), 16)
        // Encoding type 0 selects a bitfield rather than ranges.
        put(0, 1)
        (1..maxVendorId).forEach { put(if (it in consentedVendors) 1 else 0, 1) }
        put(0, 16) // no legitimate interest vendors
        put(0, 1)
        put(0, 12) // no publisher restrictions
        // The bit count is padded with zeros to a whole byte before conversion.
        while (bits.length % 8 != 0) bits.append('0')
        val bytes = bits.chunked(8).map { it.toInt(2).toByte() }.toByteArray()
        // TC strings are URL-safe Base64 without padding; 35 bytes give 47 characters.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }
}
