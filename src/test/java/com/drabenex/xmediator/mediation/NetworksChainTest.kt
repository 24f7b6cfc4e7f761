/*
 * Runs each network's ads end to end against one shared SDK and server set up from the
 * networks-chain config. Each test shows an ad at one placement, waits until the server has
 * recorded exactly that placement's notified events, and then checks the listener events in order.
 * It also checks that the named network initialized and that the expected instance supplied the
 * load. The event lists differ by network: AdView's banner also reports showed, and Mintegral's
 * fullscreen ads report a click where HyprMX's do not.
 */
package com.drabenex.xmediator.mediation

import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.notifiedEvents
import com.drabenex.xmediator.testing.SdkHost
import com.drabenex.xmediator.testing.SharedSdk
import com.drabenex.xmediator.testing.assertLoadedFrom
import com.drabenex.xmediator.testing.showBanner
import com.drabenex.xmediator.testing.showFullscreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** HyprMX, AdView and Mintegral, named by the server, initialize and load and show each of their ad types through their stand-ins. */
@RunWith(RobolectricTestRunner::class)
class NetworksChainTest {

    companion object {
        /**
         * One instance serves every test in the class, built from the networks-chain server
         * config.
         */
        private val sdk = SharedSdk("src/test/resources/server/networks-chain.json")
    }

    /**
     * Checks the network's init result first, then that the given instance loaded the ad.
     */
    private fun assertInitializedAndLoadedFrom(network: String, instanceId: String, loadResult: LoadResult?) {
        assertTrue(sdk.network(network) is NetworkInitResult.Success)
        assertLoadedFrom(instanceId, loadResult)
    }

    @Test
    fun `a HyprMX banner loads, counts an impression once on screen and reports a click`() {
        val banner = showBanner(sdk.launchActivity(), "banner-placement")
        // The wait needs equality, not containment, so any extra notified event keeps it going.
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-banner") == setOf("matched-request", "impression", "click") }

        assertEquals(listOf("loaded", "impression", "clicked"), banner.events)
        assertInitializedAndLoadedFrom("hyprmx", "banner-hyprmx", banner.loadResult)
    }

    @Test
    fun `a HyprMX interstitial loads, shows and closes`() {
        // This wait is the only one here that uses containsAll, so further events such as a reward
        // are allowed.
        val interstitial = showFullscreen(sdk.launchActivity(), "interstitial-placement")
        // (HyprMX's interstitial is its rewarded adapter: a placement that rewards also reports the reward)
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-interstitial").containsAll(setOf("matched-request", "impression", "closed")) }

        // There is no clicked event here, unlike the Mintegral interstitial.
        assertEquals(listOf("loaded", "showed", "impression", "dismissed"), interstitial.events)
        assertInitializedAndLoadedFrom("hyprmx", "interstitial-hyprmx", interstitial.loadResult)
    }

    @Test
    fun `a HyprMX rewarded ad loads, shows and rewards`() {
        // With rewarded = true, the reward appears as earned-reward on the server and as reward in
        // the listener events.
        val rewarded = showFullscreen(sdk.launchActivity(), "rewarded-placement", rewarded = true)
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-rewarded") == setOf("matched-request", "impression", "earned-reward", "closed") }

        assertEquals(listOf("loaded", "showed", "impression", "reward", "dismissed"), rewarded.events)
        assertInitializedAndLoadedFrom("hyprmx", "rewarded-hyprmx", rewarded.loadResult)
    }

    @Test
    fun `an AdView banner loads, is displayed, counts an impression and reports a click`() {
        val banner = showBanner(sdk.launchActivity(), "adview-banner")
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-adview-banner") == setOf("matched-request", "impression", "click") }

        // AdView's banner reports showed before impression, which HyprMX's banner does not.
        assertEquals(listOf("loaded", "showed", "impression", "clicked"), banner.events)
        assertInitializedAndLoadedFrom("adview", "banner-adview", banner.loadResult)
    }

    @Test
    fun `a Mintegral interstitial loads, shows and closes`() {
        val interstitial = showFullscreen(sdk.launchActivity(), "mintegral-interstitial")
        // The server must also see a click for Mintegral's interstitial.
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-mintegral-interstitial") == setOf("matched-request", "impression", "click", "closed") }

        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertInitializedAndLoadedFrom("mintegral", "interstitial-mintegral", interstitial.loadResult)
    }

    @Test
    fun `a Mintegral rewarded ad loads, shows and rewards`() {
        val rewarded = showFullscreen(sdk.launchActivity(), "mintegral-rewarded", rewarded = true)
        // Mintegral's rewarded ad notifies five events, including a click.
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-mintegral-rewarded") == setOf("matched-request", "impression", "click", "earned-reward", "closed") }

        // Order matters: reward comes after clicked and before dismissed.
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "reward", "dismissed"), rewarded.events)
        assertInitializedAndLoadedFrom("mintegral", "rewarded-mintegral", rewarded.loadResult)
    }
}
