/*
 * Runs banner, interstitial and rewarded ads against one shared SDK and server set up from the
 * applovin-chain config. In each waterfall an AppLovin instance is tried and a Tappx instance
 * follows it. Each test waits for the placement's notified events and checks the listener events.
 * It then uses assertFellThrough to check that the AppLovin instance failed with the shared load
 * error and that the Tappx instance loaded.
 */
package com.drabenex.xmediator.mediation.applovin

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

/** The real AppLovin SDK offline: it initializes, its ad requests fail (no connection), and each waterfall moves on to Tappx. */
@RunWith(RobolectricTestRunner::class)
class AppLovinChainTest {

    companion object {
        private val sdk = SharedSdk("src/test/resources/server/applovin-chain.json")
        /**
         * This is the load error each AppLovin instance is expected to fail with, shared by all
         * three tests.
         */
        private val offline = InstanceError.LoadFailed(adapterCode = -1009)
    }

    @Test
    fun `AppLovin initializes, and its banner request fails offline so Tappx's banner shows`() {
        val banner = showBanner(sdk.launchActivity(), "banner-placement")
        // Only the banner test checks AppLovin's init result.
        assertTrue(sdk.network("applovin") is NetworkInitResult.Success)
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-banner") == setOf("matched-request", "impression", "click") }

        assertEquals(listOf("loaded", "impression", "clicked"), banner.events)
        // The arguments run in this order: the result, the failing instance, its error, then the
        // instance that loaded.
        assertFellThrough(banner.loadResult, "banner-applovin", offline, "banner-tappx")
    }

    @Test
    fun `an AppLovin interstitial request fails offline and Tappx's interstitial shows`() {
        val interstitial = showFullscreen(sdk.launchActivity(), "interstitial-placement")
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-interstitial") == setOf("matched-request", "impression", "click", "closed") }

        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertFellThrough(interstitial.loadResult, "interstitial-applovin", offline, "interstitial-tappx")
    }

    @Test
    fun `an AppLovin rewarded request fails offline and Tappx's rewarded ad shows and rewards`() {
        val rewarded = showFullscreen(sdk.launchActivity(), "rewarded-placement", rewarded = true)
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-rewarded") == setOf("matched-request", "impression", "click", "earned-reward", "closed") }

        assertEquals(listOf("loaded", "showed", "impression", "clicked", "reward", "dismissed"), rewarded.events)
        assertFellThrough(rewarded.loadResult, "rewarded-applovin", offline, "rewarded-tappx")
    }
}
