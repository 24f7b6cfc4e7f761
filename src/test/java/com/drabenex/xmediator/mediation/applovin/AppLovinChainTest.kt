package com.drabenex.xmediator.mediation.applovin

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.notifiedEvents
import com.drabenex.xmediator.testing.SdkHost
import com.drabenex.xmediator.testing.SharedSdk
import com.drabenex.xmediator.testing.assertFellThrough
import com.drabenex.xmediator.testing.showFullscreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The real AppLovin SDK offline: its initialization never completes, and each waterfall moves on to Tappx. */
@RunWith(RobolectricTestRunner::class)
class AppLovinChainTest {

    companion object {
        private val sdk = SharedSdk("src/test/resources/server/applovin-chain.json")
    }

    @Test
    fun `AppLovin's initialization times out offline, and its instance's retry of it too, so Tappx's interstitial shows`() {
        assertEquals(InstanceError.InitTimeout, (sdk.network("applovin") as NetworkInitResult.Failure).error)

        val interstitial = showFullscreen(sdk.launchActivity(), "interstitial-placement")
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-interstitial") == setOf("matched-request", "impression", "click", "closed") }

        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertFellThrough(interstitial.loadResult, "interstitial-applovin", InstanceError.InitTimeout, "interstitial-tappx")
    }
}
