/*
 * Tests the Criteo network adapter's initialization and its interstitial bidding under
 * Robolectric. Each bid test builds a fresh network and initializes it with an app id and a zero
 * init delay. It then creates an interstitial bidder adapter for the given ad unit and asks it for
 * bids, all inside an IO coroutine. Meanwhile the test thread drives the main looper through
 * SdkHost.awaitMain until that coroutine finishes, and only then reads the result.
 */
package com.drabenex.xmediator.mediation.criteo

import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.testing.SdkHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class XMediatorCriteoMediationNetworkTest {

    private val application = RuntimeEnvironment.getApplication()

    // The SDK answers on the main Looper, which this (main) thread runs until the call is done
    private fun interstitialBid(adUnitId: String): Either<AdapterLoadError, BidderAdapterResponse> {
        // The work runs on Dispatchers.IO so that the test thread stays free to process
        // main-looper messages. If getBids ran on this thread, it would wait for an answer that
        // only that looper loop can deliver.
        val result = CoroutineScope(Dispatchers.IO).async {
            val network = XMediatorCriteoMediationNetwork()
            // Passes init_delay 0.0 along with app_id. The cast on the following line throws
            // ClassCastException if adapter creation returns an Either.Error.
            network.initialize(mapOf("app_id" to "CRITEO_PUB", "init_delay" to 0.0), application, null)
            val config = BidderConfiguration(BidSlot(null, adUnitId), ConsentConfiguration.from(CMPEnrichedConsent()))
            (network.createInterstitialBidderAdapter(config) as Either.Success).value.getBids()
        }
        // The wait limit is 10_000. Once isCompleted is true, await inside runBlocking returns at
        // once, or rethrows the coroutine's exception.
        SdkHost.awaitMain(10_000) { result.isCompleted }
        return runBlocking { result.await() }
    }

    @Test
    fun `a partner without app_id is an invalid configuration`() = runBlocking {
        // Only verbose is passed, so the missing app_id is the cause the assertion checks.
        val result = XMediatorCriteoMediationNetwork().initialize(mapOf("verbose" to "true"), application, null)

        assertEquals(Either.Error<AdapterLoadError, Nothing>(AdapterLoadError.InvalidConfiguration), result)
    }

    @Test
    fun `the bid's price is its eCPM`() {
        // The test expects ad unit "crt-itt-250" to yield a bid priced 2.5, while "crt-itt" below
        // yields no bid.
        val result = interstitialBid("crt-itt-250")

        assertEquals(2.5f, (result as Either.Success).value.ecpm)
    }

    @Test
    fun `no bid fails the request`() {
        val result = interstitialBid("crt-itt")

        // The no-bid case is reported through errorName, not reason.
        assertEquals(Either.Error<AdapterLoadError, Nothing>(AdapterLoadError.RequestFailed(errorName = "no_bid")), result)
    }
}
