/*
 * Runs end-to-end waterfall scenarios for banner, interstitial and rewarded placements against one
 * SharedSdk configured from fairbid-chain.json. Each test launches an activity and shows the
 * placement through the testing helpers. It then idles the main looper until the server has
 * recorded the expected set of lifecycle notifications for that ad type. Afterwards it checks the
 * listener events in order and passes the load result to assertFellThrough, together with the
 * failing instance id, that instance's expected error and the instance expected to serve.
 */
package com.drabenex.xmediator.mediation.fairbid

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.notifiedEvents
import com.drabenex.xmediator.testing.SdkHost
import com.drabenex.xmediator.testing.SharedSdk
import com.drabenex.xmediator.testing.assertFellThrough
import com.drabenex.xmediator.testing.showBanner
import com.drabenex.xmediator.testing.showFullscreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The real FairBid SDK offline: it starts, its ads never come, and each waterfall moves on to Tappx. */
@RunWith(RobolectricTestRunner::class)
class FairBidChainTest {

    companion object {
        /**
         * Lives in the companion, so one SharedSdk is built when the companion is first used and
         * is shared by every test in the class.
         */
        private val sdk = SharedSdk("src/test/resources/server/fairbid-chain.json")
    }

    @Test
    fun `FairBid starts, and a banner instance (its view group only comes with a bid) falls through to Tappx`() {
        // Only this first test checks the fairbid init result.
        assertTrue(sdk.network("fairbid") is NetworkInitResult.Success)

        val banner = showBanner(sdk.launchActivity(), "banner-placement")
        // The sets are compared by equality, so the wait ends only when exactly these
        // notifications, no more and no fewer, have been recorded for lc-banner. Order is checked
        // through banner.events below.
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-banner") == setOf("matched-request", "impression", "click") }

        assertEquals(listOf("loaded", "impression", "clicked"), banner.events)
        // The banner instance is expected to fail with InvalidConfiguration and an empty message,
        // whereas the fullscreen instances below fail with Timeout.
        assertFellThrough(banner.loadResult, "banner-fairbid", InstanceError.InvalidConfiguration(""), "banner-tappx")
    }

    @Test
    fun `an interstitial request that FairBid never answers times out and Tappx shows`() {

        val interstitial = showFullscreen(sdk.launchActivity(), "interstitial-placement")
        // Unlike the banner wait, the fullscreen set also requires "closed", which pairs with the
        // "dismissed" listener event.
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-interstitial") == setOf("matched-request", "impression", "click", "closed") }

        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        // The interstitial instance is expected to fail by Timeout, because its request gets no
        // answer.
        assertFellThrough(interstitial.loadResult, "interstitial-fairbid", InstanceError.Timeout, "interstitial-tappx")
    }

    @Test
    fun `a rewarded request that FairBid never answers times out and Tappx shows and rewards`() {

        val rewarded = showFullscreen(sdk.launchActivity(), "rewarded-placement", rewarded = true)
        // The rewarded set adds "earned-reward", and the listener list adds "reward" before
        // "dismissed".
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-rewarded") == setOf("matched-request", "impression", "click", "earned-reward", "closed") }

        assertEquals(listOf("loaded", "showed", "impression", "clicked", "reward", "dismissed"), rewarded.events)
        assertFellThrough(rewarded.loadResult, "rewarded-fairbid", InstanceError.Timeout, "rewarded-tappx")
    }
}
