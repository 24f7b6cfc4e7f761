/*
 * Tests how the Google Ad Manager network checks its parameters and how an AdManagerAdRequest is
 * built from instance params. requestFor parses the params into GoogleLoadParams and then applies
 * custom targeting and consent through the builder. The tests then read back the request's network
 * extras and the activity's private preferences, where gad_rdp is stored. The two consent tests
 * cover a refusal and an opt-in. The refusal adds npa and rdp extras and stores gad_rdp. The
 * opt-in leaves no AdMobAdapter extras and removes gad_rdp.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.consent.KEY_DO_NOT_SELL
import com.drabenex.xmediator.core.domain.consent.KEY_HAS_USER_CONSENT
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class XMediatorGoogleAdManagerMediationNetworkTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Activity.getPreferences returns this activity's own private SharedPreferences, which the
     * tests read gad_rdp from.
     */
    private val preferences = activity.getPreferences(Context.MODE_PRIVATE)

    // Built the way the Ad Manager adapters build their request
    private fun requestFor(params: Map<String, Any>): AdManagerAdRequest {
        // The cast throws if parsing fails, so every caller passes an adunit_id.
        val loadParams = (GoogleLoadParams.createFrom(params) as Either.Success).value
        return AdManagerAdRequest.Builder()
            .addCustomTargeting(loadParams.customTargeting)
            .addConsent(WeakReference(activity), loadParams.consent)
            .build() as AdManagerAdRequest
    }

    @Test
    fun `an instance without ad unit id is an invalid configuration`() = runBlocking {
        // Only test is passed, so the missing adunit_id leads to InvalidConfiguration.
        val result = XMediatorGoogleAdManagerMediationNetwork()
            .createInterstitialAdapter(mapOf("test" to true), RuntimeEnvironment.getApplication(), WeakReference(activity))

        assertEquals(Either.Error<AdapterLoadError, Nothing>(AdapterLoadError.InvalidConfiguration), result)
    }

    @Test
    fun `custom targeting and a refused consent are put on the request`() {
        // has-user-consent false together with do-not-sell true describes a user who refused
        // consent and opted out of sale.
        val request = requestFor(
            mapOf(
                "adunit_id" to "/123/unit",
                "custom_targeting" to mapOf("amzn_b" to "bid-1", "amznp" to "p1"),
                KEY_HAS_USER_CONSENT to false,
                KEY_DO_NOT_SELL to true,
            )
        )

        // getValue throws NoSuchElementException when no AdMobAdapter extras were added, and that
        // exception alone fails the test.
        val extras = request.networkExtras.getValue(AdMobAdapter::class.java)
        assertEquals(mapOf("amzn_b" to "bid-1", "amznp" to "p1"), request.customTargeting)
        // npa is stored as the string "1" and rdp as the int 1, so each is read with its own
        // getter.
        assertEquals("1", extras.getString("npa"))
        assertEquals(1, extras.getInt("rdp"))
        assertEquals(1, preferences.getInt("gad_rdp", 0))
    }

    @Test
    fun `a user who stops opting out of the sale loses the stored restriction`() {
        // commit writes synchronously, so the stored restriction is in place before the request is
        // built.
        preferences.edit().putInt("gad_rdp", 1).commit()

        val request = requestFor(mapOf("adunit_id" to "/123/unit", KEY_HAS_USER_CONSENT to true, KEY_DO_NOT_SELL to false))

        // With consent given and no opt-out, no AdMobAdapter extras are attached at all.
        assertNull(request.networkExtras[AdMobAdapter::class.java])
        assertFalse(preferences.contains("gad_rdp"))
    }
}
