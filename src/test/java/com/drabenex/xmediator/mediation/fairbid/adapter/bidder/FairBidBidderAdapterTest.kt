/*
 * Tests refusals returned by FairBidInterstitialBidderAdapter.getBids. The bids helper builds an
 * adapter for a placement with default consent and runs getBids under a 5-second timeout. One test
 * first registers a mediation listener on InterstitialManager for the placement it then bids on.
 * The other test first initializes the network with an app id, and the bid then fails for lack of
 * a configuration. InterstitialManager is shared object state, so a listener registered here stays
 * in place until it is unregistered.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter.bidder

import android.app.Activity
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.mediation.fairbid.adapter.InterstitialManager
import com.drabenex.xmediator.mediation.fairbid.domain.contract.FairBidCustomListener
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidResult
import com.drabenex.xmediator.mediation.fairbid.XMediatorFairBidMediationNetwork
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FairBidBidderAdapterTest {

    private fun bids(placementId: String) = runBlocking {
        // withTimeout throws TimeoutCancellationException after 5_000 ms, so a hanging getBids
        // ends as a test error instead of stalling the run.
        withTimeout(5_000) {
            FairBidInterstitialBidderAdapter(
                BidderConfiguration(BidSlot(null, placementId), ConsentConfiguration.from(CMPEnrichedConsent()))
            ).getBids()
        }
    }

    /**
     * Builds the expected RequestFailed error, which carries only a reason string.
     */
    private fun failed(reason: String) =
        Either.Error<AdapterLoadError, BidderAdapterResponse>(AdapterLoadError.RequestFailed(reason = reason))

    @Test
    fun `a bid on a placement held by a mediation adapter is refused as already used`() {
        // The callbacks do nothing; what matters is only that a listener is registered under the
        // placement id.
        val mediation = object : FairBidCustomListener {
            override fun onAvailable(fairBidResult: FairBidResult.Success) {}
            override fun onUnavailable(fairBidResult: FairBidResult.Error) {}
        }
        InterstitialManager.registerMediationListener("held", mediation)

        // The bid is for the same placement "held", so it meets the registered mediation listener
        // and is refused with "already_used".
        assertEquals(failed("already_used"), bids("held"))
        // Removes the listener so the "held" placement is free again for other users of
        // InterstitialManager.
        InterstitialManager.unregisterMediationListener("held")
    }

    @Test
    fun `the started SDK failing offline (no configuration) is a failed request`() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Initialization with app_id "1" runs before the bid, so the bid reaches the started SDK,
        // which fails offline with reason "other".
        runBlocking {
            XMediatorFairBidMediationNetwork().initialize(mapOf("app_id" to "1"), activity.application, WeakReference(activity))
        }

        assertEquals(failed("other"), bids("12"))
    }
}
