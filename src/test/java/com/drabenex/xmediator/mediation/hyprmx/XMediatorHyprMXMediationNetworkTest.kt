/*
 * Checks that the HyprMX mediation network rejects two configs as InvalidConfiguration: a partner
 * config whose distributor_id is blank, and an instance config without placement_id. It also
 * checks that the network maps the user's consent flag to the SDK's three consent states.
 */
package com.drabenex.xmediator.mediation.hyprmx

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.hyprmx.android.sdk.consent.ConsentStatus
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class XMediatorHyprMXMediationNetworkTest {

    private val application = RuntimeEnvironment.getApplication()
    private val network = XMediatorHyprMXMediationNetwork()

    @Test
    fun `a partner without distributor_id is an invalid configuration`() = runBlocking {
        // A distributor_id made of only a space counts as missing, and the activity reference is
        // empty, so the error has to come from the params alone.
        val result = network.initialize(mapOf("distributor_id" to " "), application, WeakReference(null))

        assertEquals(Either.Error<AdapterLoadError, Nothing>(AdapterLoadError.InvalidConfiguration), result)
    }

    @Test
    fun `an instance without placement_id is an invalid configuration`() = runBlocking {
        // distributor_id is present here, so only the missing placement_id can make the adapter's
        // creation fail.
        val result = network.createRewardedAdapter(mapOf("distributor_id" to "d"), application, WeakReference(null))

        assertEquals(Either.Error<AdapterLoadError, Nothing>(AdapterLoadError.InvalidConfiguration), result)
    }

    @Test
    fun `the user's consent maps to the SDK's consent status`() {
        // Only the first Consent field varies and the other three stay null, so each assertion
        // isolates how that one flag is mapped.
        fun status(hasUserConsent: Boolean?) = network.consentStatus(Consent(hasUserConsent, null, null, null))

        assertEquals(ConsentStatus.CONSENT_GIVEN, status(true))
        assertEquals(ConsentStatus.CONSENT_DECLINED, status(false))
        // An absent flag maps to unknown, not to declined.
        assertEquals(ConsentStatus.CONSENT_STATUS_UNKNOWN, status(null))
    }
}
