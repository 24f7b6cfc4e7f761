/*
 * Checks that applyConsent writes the Tappx consent flags into the preferences that
 * SharedPreferencesProvider opens. Only non-null flags are written, and a flag that becomes null
 * is removed.
 */
package com.drabenex.xmediator.mediation.tappx.utils

import com.drabenex.xmediator.mediation.tappx.entities.Consent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentUtilsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val provider = SharedPreferencesProvider(context)

    @Test
    fun `the consent flags are written where the SDK reads them`() {
        applyConsent(context, Consent(false, true, null, "gdpr"), provider)

        // The exact map also shows that the null child-directed flag and the economic area are not
        // written at all.
        assertEquals(mapOf("has_user_consent" to false, "do_not_sell" to true), provider.get().all)
    }

    @Test
    fun `an unset flag clears the one applied before`() {
        applyConsent(context, Consent(true, null, true, null), provider)
        applyConsent(context, Consent(true, null, null, null), provider)

        // The second call's null child-directed flag removes the true written by the first call.
        assertFalse(provider.get().contains("is_child_directed"))
    }
}
