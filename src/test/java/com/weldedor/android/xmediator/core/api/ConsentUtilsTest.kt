/*
 * Checks that ConsentUtils reads the IAB TCF and US privacy values a CMP stores in the app's
 * default shared preferences. It decodes the TC and additional-consent strings into per-vendor
 * answers and follows later edits. A removed string reads as null, and a string that does not
 * decode still reads back raw while its vendor lookups give null.
 */
package com.weldedor.android.xmediator.core.api

import android.content.Context
import com.drabenex.xmediator.testing.SdkHost
import com.iabtcf.decoder.TCString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentUtilsTest {

    // TCF v2 string written for this test: CMP 300, vendor consents for vendors 2 and 755 only
    private val tcString = "CPXegUAPXegUAEsABBENBkCAAP_AAAAAAAggF5wAgABALzAAAAAA"

    @Test
    fun `the CMP's strings in the default preferences are read and decoded per vendor, and followed when they change`() {
        // Checks the fixture itself with the IAB decoder before the SDK sees it.
        TCString.decode(tcString).vendorConsent.let { assertTrue(it.contains(755) && !it.contains(1)) }
        val app = RuntimeEnvironment.getApplication()
        // "<package>_preferences" is the file that Android's default shared preferences use.
        val preferences = app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE)
        preferences.edit()
            .putString("IABTCF_TCString", tcString)
            .putString("IABTCF_AddtlConsent", "2~1.35~dv.")
            .putString("IABUSPrivacy_String", "1YNN")
            .putInt("IABTCF_gdprApplies", 1)
            .commit()
        // The strings are committed synchronously before the SDK starts, so they are already
        // present at its first read.
        SdkHost.startServer()
        SdkHost.initialize(SdkHost.launchActivity())
        // The values show up only some time after init, so the test waits until the TC string is
        // readable.
        SdkHost.awaitMain { ConsentUtils.getTcString() != null }

        assertEquals(tcString, ConsentUtils.getTcString())
        assertEquals(true, ConsentUtils.hasTcConsent(755))
        assertEquals(false, ConsentUtils.hasTcConsent(1))
        assertEquals("2~1.35~dv.", ConsentUtils.getAcString())
        assertEquals(true, ConsentUtils.hasAcConsent(35))
        assertEquals(false, ConsentUtils.hasAcConsent(2))
        assertEquals("1YNN", ConsentUtils.getUsPrivacyString())
        assertEquals(1, ConsentUtils.getGdprApplies())

        preferences.edit().remove("IABTCF_AddtlConsent").putString("IABUSPrivacy_String", "1YYN").commit()
        // Waiting on the new US privacy string confirms that the single commit, including the
        // removal, has been picked up.
        SdkHost.awaitMain { ConsentUtils.getUsPrivacyString() == "1YYN" }
        assertNull(ConsentUtils.getAcString())
        // With no string present, the vendor lookup gives null rather than false.
        assertNull(ConsentUtils.hasAcConsent(35))
        assertFalse(ConsentUtils.getTcString().isNullOrEmpty())

        // strings that do not decode replace the earlier ones: no vendor consent is read from those any more
        preferences.edit().putString("IABTCF_AddtlConsent", "2~1.35~dv.").commit()
        // Vendor 35 is first made consented again, so the null below shows that the earlier
        // decoding was dropped.
        SdkHost.awaitMain { ConsentUtils.hasAcConsent(35) == true }
        preferences.edit().putString("IABTCF_AddtlConsent", "3~1.35").putString("IABTCF_TCString", "not a TC string").commit()
        SdkHost.awaitMain { ConsentUtils.getAcString() == "3~1.35" && ConsentUtils.getTcString() == "not a TC string" }
        assertNull(ConsentUtils.hasAcConsent(35))
        assertNull(ConsentUtils.hasTcConsent(755))
    }
}
