/*
 * Checks how the Tappx Consent entity is built from a params map. The four shared consent keys
 * become its fields, while the resolver flag and the TCF vendor id are stored on the companion and
 * kept from the first map that supplies them.
 */
package com.drabenex.xmediator.mediation.tappx.entities

import com.drabenex.xmediator.core.domain.consent.KEY_DO_NOT_SELL
import com.drabenex.xmediator.core.domain.consent.KEY_ECONOMIC_AREA
import com.drabenex.xmediator.core.domain.consent.KEY_HAS_USER_CONSENT
import com.drabenex.xmediator.core.domain.consent.KEY_IS_CHILD_DIRECTED
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class ConsentTest {

    @After
    fun reset() {
        // These companion values outlive a test and are set only once, so they are cleared here
        // for the next test to start unset.
        Consent.isConsentResolverEnabled = null
        Consent.tcfVendorId = null
    }

    @Test
    fun `the consent is read from the shared consent keys`() {
        val params = mapOf<String, Any>(KEY_HAS_USER_CONSENT to true, KEY_DO_NOT_SELL to false,
            KEY_IS_CHILD_DIRECTED to true, KEY_ECONOMIC_AREA to "gdpr")

        assertEquals(Consent(true, false, true, "gdpr"), Consent.createFrom(params))
    }

    @Test
    fun `the resolver flag and the TCF vendor id are kept from the first params seen`() {
        Consent.createFrom(mapOf("adapter_consent_resolver" to true, "tcf_vendor_id" to "785"))
        Consent.createFrom(mapOf("adapter_consent_resolver" to false, "tcf_vendor_id" to "1"))

        assertEquals(true, Consent.isConsentResolverEnabled)
        // The vendor id arrives as the string "785" and is stored as the Int 785; the second
        // call's "1" is ignored.
        assertEquals(785, Consent.tcfVendorId)
    }
}
