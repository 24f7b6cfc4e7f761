/*
 * Checks that applyConsent passes the user-consent and child-directed values to AppLovin's privacy
 * settings, and that do-not-sell stays unset when its key is absent from the map.
 */
package com.drabenex.xmediator.mediation.applovin.utils

import com.applovin.sdk.AppLovinPrivacySettings
import com.drabenex.xmediator.core.domain.consent.KEY_HAS_USER_CONSENT
import com.drabenex.xmediator.core.domain.consent.KEY_IS_CHILD_DIRECTED
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentUtilsTest {

    @Test
    fun `present consent keys reach the privacy settings and absent ones stay unset`() {
        val context = RuntimeEnvironment.getApplication()

        // Both keys are true, and the map has no do-not-sell entry.
        applyConsent(mapOf(KEY_HAS_USER_CONSENT to true, KEY_IS_CHILD_DIRECTED to true), context)

        assertTrue(AppLovinPrivacySettings.hasUserConsent(context))
        // The child-directed value is read back through the age-restricted flag.
        assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser(context))
        assertFalse(AppLovinPrivacySettings.isDoNotSellSet(context))
    }
}
