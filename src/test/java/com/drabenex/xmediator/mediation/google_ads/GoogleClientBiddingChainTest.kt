/*
 * End-to-end client-bidding tests driven by google-client-bidding-chain.json, one test for each ad
 * type. Each test shows a placement, waits on the main looper for the server's notification set
 * and checks the listener events. It then calls assertBidSentAndTappxLoaded, which reads back the
 * prebid the server received for that placement. That helper checks the prebid's network id,
 * instance id, price and local params id, and then which instance served.
 */
package com.drabenex.xmediator.mediation.google_ads

import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.notifiedEvents
import com.drabenex.xmediator.testing.SdkHost
import com.drabenex.xmediator.testing.SharedSdk
import com.drabenex.xmediator.testing.assertLoadedFrom
import com.drabenex.xmediator.testing.prebid
import com.drabenex.xmediator.testing.showBanner
import com.drabenex.xmediator.testing.showFullscreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * AdMob client bidding (init param ad_string {"price": 2.5}): before each waterfall request the SDK loads the bid slot's
 * ad and sends its price in the request's prebids; the server here answers with a Tappx waterfall, which shows.
 */
@RunWith(RobolectricTestRunner::class)
class GoogleClientBiddingChainTest {

    companion object {
        /**
         * One SharedSdk is shared by all tests in the class.
         */
        private val sdk = SharedSdk("src/test/resources/server/google-client-bidding-chain.json")
    }

    /**
     * adType builds every id used here: for example, "banner" gives "banner-placement",
     * "banner-admob" and "banner-tappx".
     */
    private fun assertBidSentAndTappxLoaded(adType: String, loadResult: LoadResult?) {
        val bid = sdk.server.prebid("$adType-placement")
        // bid["id"] is null when the field is absent, and asString then throws before the
        // assertion runs. Comparing one list reports all three values together whenever any of
        // them differs.
        assertEquals(listOf("admob", "$adType-admob", 2.5f), listOf(bid["id"].asString, bid["instance_id"].asString, bid["ecpm"].asFloat))
        // Only the presence of local_params_id in params is checked, not its value.
        assertTrue(bid.getAsJsonObject("params").has("local_params_id"))
        assertLoadedFrom("$adType-tappx", loadResult)
    }

    @Test
    fun `AdMob client bidding initializes, and a banner bid reaches the waterfall request`() {
        // Only this first test checks the admob init result.
        assertTrue(sdk.network("admob") is NetworkInitResult.Success)

        val banner = showBanner(sdk.launchActivity(), "banner-placement")
        // The wait ends only when the lc-banner set equals exactly these three notifications.
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-banner") == setOf("matched-request", "impression", "click") }

        assertEquals(listOf("loaded", "impression", "clicked"), banner.events)
        assertBidSentAndTappxLoaded("banner", banner.loadResult)
    }

    @Test
    fun `an interstitial bid reaches the waterfall request`() {

        // The interstitial test passes no tapAndClose argument, so showFullscreen uses its default
        // interaction.
        val interstitial = showFullscreen(sdk.launchActivity(), "interstitial-placement")
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-interstitial") == setOf("matched-request", "impression", "click", "closed") }

        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertBidSentAndTappxLoaded("interstitial", interstitial.loadResult)
    }

    @Test
    fun `a rewarded bid reaches the waterfall request`() {

        val rewarded = showFullscreen(sdk.launchActivity(), "rewarded-placement", rewarded = true)
        // The rewarded set adds earned-reward to the fullscreen notifications.
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-rewarded") == setOf("matched-request", "impression", "click", "earned-reward", "closed") }

        assertEquals(listOf("loaded", "showed", "impression", "clicked", "reward", "dismissed"), rewarded.events)
        assertBidSentAndTappxLoaded("rewarded", rewarded.loadResult)
    }
}
