/*
 * Checks how raw instance maps are parsed into FairBid parameter types: init params, load params,
 * banner load params and consent. Each createFrom returns an Either. A required key that is
 * missing or unusable gives InvalidConfiguration, and success gives a filled value.
 */
package com.drabenex.xmediator.mediation.fairbid.domain.entities

import android.widget.FrameLayout
import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.domain.consent.KEY_DO_NOT_SELL
import com.drabenex.xmediator.core.domain.consent.KEY_ECONOMIC_AREA
import com.drabenex.xmediator.core.domain.consent.KEY_HAS_USER_CONSENT
import com.drabenex.xmediator.core.domain.consent.KEY_IS_CHILD_DIRECTED
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FairBidParamsTest {

    /**
     * Declared with Nothing as the success type so that one value can be compared against results
     * whose success types differ.
     */
    private val invalid = Either.Error<AdapterLoadError, Nothing>(AdapterLoadError.InvalidConfiguration)

    @Test
    fun `init params need an app id and read verbose`() {
        // verbose alone is not enough, because app_id is required.
        assertEquals(invalid, FairBidInitParams.createFrom(mapOf("verbose" to true)))
        assertEquals(
            Either.Success<AdapterLoadError, FairBidInitParams>(FairBidInitParams("app", true)),
            FairBidInitParams.createFrom(mapOf("app_id" to "app", "verbose" to true))
        )
    }

    @Test
    fun `load params need a placement id and banner params a view group`() {
        // A placement id that is only a space counts as missing, so blank strings are rejected as
        // well as absent ones.
        assertEquals(invalid, FairBidLoadParams.createFrom(mapOf("placement_id" to " ")))
        // A valid placement id without a view_group is rejected for banners.
        assertEquals(invalid, FairBidBannerLoadParams.createFrom(mapOf("placement_id" to "p")))
        val viewGroup = FrameLayout(RuntimeEnvironment.getApplication())
        // Sets adapter_fairbid_v2 to true, which the next line expects to show up as isFairBidV2.
        val banner = FairBidBannerLoadParams.createFrom(mapOf("placement_id" to "p", "view_group" to viewGroup, "adapter_fairbid_v2" to true))
        assertEquals(true, (banner as Either.Success).value.isFairBidV2)
    }

    @Test
    fun `consent is read from the shared consent keys`() {
        // The keys come from the shared consent constants. The economic area string "EEA" becomes
        // EconomicArea("EEA").
        val consent = Consent.createFrom(
            mapOf(KEY_HAS_USER_CONSENT to true, KEY_DO_NOT_SELL to false, KEY_IS_CHILD_DIRECTED to true, KEY_ECONOMIC_AREA to "EEA")
        )
        assertEquals(Consent(true, false, true, EconomicArea("EEA")), consent)
    }
}
