/*
 * Tests the Google client-bidding network: bid failures for an ad without a price and for an ad
 * string whose download drops, and the reuse of a cached interstitial bid. awaitWithMainLooper
 * runs suspend work on an IO coroutine while the test thread idles the main looper until the work
 * completes. interstitialBid uses it to initialize a fresh network and fetch interstitial bids for
 * a bid id. The cached-bid test then feeds a bid's localParams into two interstitial adapters from
 * one network and records the outcome of each load.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.os.Looper
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class XMediatorGoogleAdsClientBiddingNetworkTest {

    private val application = RuntimeEnvironment.getApplication()

    // The SDK answers on the main Looper, which this (main) thread runs until the call is done
    private fun <T> awaitWithMainLooper(block: suspend () -> T): T {
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        // The deadline is wall-clock milliseconds, 10_000 after the start. Each pass runs the
        // pending main-looper tasks and then sleeps 5 ms.
        val deadline = System.currentTimeMillis() + 10_000
        while (!result.isCompleted) {
            // check throws IllegalStateException with this message once the deadline passes, which
            // fails the test.
            check(System.currentTimeMillis() < deadline) { "No answer within 10 s" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The job has completed by this point, so await returns its value at once, or rethrows the
        // exception the job failed with.
        return runBlocking { result.await() }
    }

    private fun interstitialBid(params: Map<String, Any>, bidId: String): Either<AdapterLoadError, BidderAdapterResponse> =
        awaitWithMainLooper {
            val network = XMediatorGoogleAdsClientBiddingNetwork()
            // The return value of initialize is not checked here.
            network.initialize(params, application, null)
            // The bid slot has no ad type; bidId is the only thing that varies between tests.
            val config = BidderConfiguration(BidSlot(adType = null, bidID = bidId), ConsentConfiguration.from(CMPEnrichedConsent()))
            (network.createInterstitialBidderAdapter(config) as Either.Success).value.getBids()
        }

    @Test
    fun `an ad without a price fails the bid with the eCPM error`() {
        // The inline ad_string "{}" has no price field. The expected error carries adapter code
        // 100002 and the message about estimating the eCPM.
        val result = interstitialBid(mapOf("ad_string" to "{}"), "ca-app-pub-1/no-price")

        assertEquals(
            Either.Error<AdapterLoadError, Nothing>(AdapterLoadError.RequestFailed(100002, reason = "Could not estimate ecpm for ad.")),
            result
        )
    }

    @Test
    fun `an ad string whose connection drops while its body is read fails the bid`() {
        val adStrings = MockWebServer()
        // The long body, 1,000 copies of the price JSON, lets the policy drop the connection after
        // only part of the body has been sent.
        adStrings.enqueue(MockResponse().setBody("{\"price\": 2.5}".repeat(1_000)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))

        // ad_string_url takes the place of the inline ad_string, so the ad string is fetched over
        // HTTP from this server.
        val result = interstitialBid(mapOf("ad_string_url" to adStrings.url("/ad-string").toString()), "ca-app-pub-1/dropped")

        // Only adapterCode is compared, and the cast throws if the result is not a RequestFailed
        // error.
        assertEquals(100101, ((result as Either.Error).error as AdapterLoadError.RequestFailed).adapterCode)
        // shutdown runs after the assertion and closes the server.
        adStrings.shutdown()
    }

    @Test
    fun `a cached bid carries the ad price, is reused by the next bid and is used once`() {
        // With interstitial_cache_enabled true, a bid's localParams hold the loaded ad under
        // "google-ad".
        val params = mapOf("ad_string" to "{\"price\": 2.5}", "interstitial_cache_enabled" to true)
        val first = (interstitialBid(params, "ca-app-pub-1/cached") as Either.Success).value
        // Both bids use the same bid id and params but separate network objects. assertSame below
        // therefore requires the ad to come from state shared beyond any one network.
        val second = (interstitialBid(params, "ca-app-pub-1/cached") as Either.Success).value

        val network = XMediatorGoogleAdsClientBiddingNetwork()
        // A third network is initialized with the same params, through awaitWithMainLooper like
        // the bids.
        awaitWithMainLooper { network.initialize(params, application, null) }
        // Two adapters are built from the same localParams and loaded one after the other. The
        // test expects the first to load and the second to be refused with "ALREADY_USED".
        val results = (1..2).map {
            // The activity reference is WeakReference(null), so these adapters get no activity.
            val adapter = runBlocking { network.createInterstitialAdapter(second.localParams, application, WeakReference(null)) }
            val listener = RecordingListener()
            (adapter as Either.Success).value.apply { loadListener = listener }.load()
            // result is read right after load, with no looper idling in between. The test
            // therefore expects the listener to be called within load itself.
            listener.result
        }

        assertEquals(2.5f, first.ecpm)
        assertSame(first.localParams["google-ad"], second.localParams["google-ad"])
        assertEquals(listOf("loaded", AdapterLoadError.RequestFailed(reason = "ALREADY_USED")), results)
    }

    /**
     * Keeps only the last callback: "loaded" on success, the AdapterLoadError on failure, or null
     * if neither ran.
     */
    private class RecordingListener : LoadableListener {
        var result: Any? = null

        override fun onLoaded(creativeId: String?) {
            result = "loaded"
        }

        override fun onFailedToLoad(adapterLoadError: AdapterLoadError) {
            result = adapterLoadError
        }
    }
}
