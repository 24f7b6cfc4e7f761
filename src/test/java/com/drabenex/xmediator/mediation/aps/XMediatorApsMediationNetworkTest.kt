/*
 * Checks the APS network's initialization and bidding against the APS SDK running under
 * Robolectric. Each bid goes through bid, which initializes a fresh network with an app id, builds
 * a bidder adapter with the given call and asks it for bids. All of this runs inside await, so the
 * main looper keeps turning while the SDK answers. The tests cover a missing app_id, the eCPM each
 * format's bid gets, and the error from a request with an empty slot.
 */
package com.drabenex.xmediator.mediation.aps

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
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
class XMediatorApsMediationNetworkTest {

    private val application = RuntimeEnvironment.getApplication()
    private val consent = ConsentConfiguration.from(CMPEnrichedConsent())

    // The SDK answers on the main Looper, which this (main) thread runs until the call is done
    private fun <T> await(block: suspend () -> T): T {
        // The block runs on IO, which leaves this thread free to run the main looper.
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        // Runs the main looper until the async block completes, with 10_000 as the limit. await
        // then returns the result, or rethrows if the block threw.
        SdkHost.awaitMain(10_000) { result.isCompleted }
        return runBlocking { result.await() }
    }

    /**
     * The lambda runs on a network just initialized with APS_APP. Its result is cast to Success,
     * so a creation error fails the test.
     */
    private fun bid(create: suspend XMediatorApsMediationNetwork.() -> Either<AdapterLoadError, BidderAdapter>) =
        await {
            val network = XMediatorApsMediationNetwork()
            network.initialize(mapOf("app_id" to "APS_APP"), application, null)
            (network.create() as Either.Success).value.getBids()
        }

    /**
     * The cast to Success makes an error result fail the test.
     */
    private fun ecpm(result: Either<AdapterLoadError, BidderAdapterResponse>) = (result as Either.Success).value.ecpm

    @Test
    fun `a partner without app_id is an invalid configuration`() = runBlocking {
        val result = XMediatorApsMediationNetwork().initialize(mapOf("verbose" to "true"), application, null)

        assertEquals(Either.Error<AdapterLoadError, Nothing>(AdapterLoadError.InvalidConfiguration), result)
    }

    @Test
    fun `the price point of a bid becomes the eCPM of its format`() {
        // The same slot-150 bid gives 1.5 as a banner and 10 as an MRAID interstitial, while
        // slot-90 as VAST gives 25.
        val banner = bid { createBannerBidderAdapter(BannerBidderConfiguration(BidSlot(null, "slot-150"), consent, BannerSize.Phone)) }
        val interstitial = bid { createInterstitialBidderAdapter(BidderConfiguration(BidSlot(null, "slot-150", BidType.MRAID), consent)) }
        val video = bid { createInterstitialBidderAdapter(BidderConfiguration(BidSlot(null, "slot-90", BidType.VAST), consent)) }

        assertEquals(listOf(1.5f, 10f, 25f), listOf(ecpm(banner), ecpm(interstitial), ecpm(video)))
    }

    @Test
    fun `a failed bid request is the SDK's error`() {
        // An empty slot id makes the request fail. The SDK's error comes back as RequestFailed
        // with code 0, REQUEST_ERROR and the SDK's message.
        val result = bid { createVideoBidderAdapter(BidderConfiguration(BidSlot(null, ""), consent)) }

        assertEquals(
            Either.Error<AdapterLoadError, Nothing>(AdapterLoadError.RequestFailed(0, "REQUEST_ERROR", "No slot uuid in the request")),
            result
        )
    }
}
