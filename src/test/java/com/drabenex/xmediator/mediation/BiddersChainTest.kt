/*
 * Runs ads end to end against one shared SDK and server set up from the bidders-chain config. Each
 * test shows a banner or fullscreen ad, waits until the server has recorded that placement's
 * notified events, and then checks the listener events in order. It then uses assertWon to check
 * the bid the server received and the waterfall it produced: the bid instance wins and the Tappx
 * instance is unused. The last test covers a Criteo request with no bid, whose error is still sent
 * while Tappx loads.
 */
package com.drabenex.xmediator.mediation

import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.notifiedEvents
import com.drabenex.xmediator.testing.SdkHost
import com.drabenex.xmediator.testing.SharedSdk
import com.drabenex.xmediator.testing.assertLoadedFrom
import com.drabenex.xmediator.testing.prebid
import com.drabenex.xmediator.testing.showBanner
import com.drabenex.xmediator.testing.showFullscreen
import com.drabenex.xmediator.testing.tapAndCloseDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Client bidding before the waterfall: the APS and Criteo bids go out in the waterfall request, the server puts the
 * won bid before Tappx, and the bid's instance renders it (APS's own adapters, Google Ad Manager for Criteo).
 */
@RunWith(RobolectricTestRunner::class)
class BiddersChainTest {

    companion object {
        /**
         * One instance serves every test in the class, built from the bidders-chain server config.
         */
        private val sdk = SharedSdk("src/test/resources/server/bidders-chain.json")
    }

    private fun assertWon(placementId: String, bidder: String, loadResult: LoadResult?, ecpm: Float) {
        // Both the bidder's network and prebidmobile must have initialized.
        assertTrue(listOf(bidder, "prebidmobile").all { sdk.network(it) is NetworkInitResult.Success })
        val prebid = sdk.server.prebid(placementId)
        // The bid the server recorded for this placement must name the bidder and carry the
        // expected eCPM. For example, the APS banner bid is aps at 1.5.
        assertEquals(listOf(bidder, ecpm), listOf(prebid["id"].asString, prebid["ecpm"].asFloat))
        // Destructuring takes the first two instances, the winning bid and the Tappx one behind
        // it. loadResult must not be null.
        val (won, unused) = loadResult!!.instances
        assertEquals("$placementId-bid" to ecpm, (won as InstanceResult.Success).information.let { it.id to it.ecpm })
        assertEquals("$placementId-tappx", (unused as InstanceResult.Unused).information.id)
    }

    @Test
    fun `an APS banner bid wins the waterfall and the APS banner renders it`() {
        val banner = showBanner(sdk.launchActivity(), "aps-banner")
        // Waits until the set of notified events equals these three. A missing or extra event
        // keeps it waiting.
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-aps-banner") == setOf("matched-request", "impression", "click") }

        assertEquals(listOf("loaded", "impression", "clicked"), banner.events)
        assertWon("aps-banner", "aps", banner.loadResult, 1.5f)
    }

    @Test
    fun `an APS interstitial bid wins the waterfall and the APS interstitial shows it`() {
        val interstitial = showFullscreen(sdk.launchActivity(), "aps-interstitial")
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-aps-interstitial") == setOf("matched-request", "impression", "click", "closed") }

        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertWon("aps-interstitial", "aps", interstitial.loadResult, 10f)
    }

    @Test
    fun `a Criteo interstitial bid wins the waterfall and Google Ad Manager shows it`() {
        // Passes tapAndCloseDialog in place of the default tap-and-close step for this Google Ad
        // Manager interstitial.
        val interstitial = showFullscreen(sdk.launchActivity(), "criteo-interstitial", tapAndClose = ::tapAndCloseDialog)
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-criteo-interstitial") == setOf("matched-request", "impression", "click", "closed") }

        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertWon("criteo-interstitial", "criteo", interstitial.loadResult, 2.5f)
    }

    @Test
    fun `a Criteo request without a bid is sent with its error, and the waterfall keeps its own instances`() {
        // Unlike the other tests, this one does not wait on notified events before it checks.
        val interstitial = showFullscreen(sdk.launchActivity(), "criteo-no-bid")

        val prebid = sdk.server.prebid("criteo-no-bid")
        // With no bid there is no ecpm field, but the request still names criteo and carries an
        // error.
        assertEquals(listOf("criteo", false), listOf(prebid["id"].asString, prebid.has("ecpm")))
        assertTrue(prebid.has("error"))
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        // The Tappx instance loads the ad.
        assertLoadedFrom("criteo-no-bid-tappx", interstitial.loadResult)
    }
}
