/*
 * Checks two rules of XMediatorAds.Interstitial against the ad-rules server config. Showing a
 * placement that was never loaded fails with NotRequested. Showing without a placement id, once
 * both placements are ready, shows interstitial-high rather than interstitial-low.
 */
package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.testing.SdkHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterstitialAdsRulesTest {

    @Test
    fun `a show before load is an error, and a show without placement picks the ready ad with the highest eCPM`() {
        SdkHost.startServer("src/test/resources/server/ad-rules.json")
        val activity = SdkHost.launchActivity()
        startAds(activity)
        val recorder = PlacementRecorder()
        val ads = XMediatorAds.Interstitial
        ads.addListener(recorder)

        ads.show("interstitial-low", activity)
        SdkHost.awaitMain { recorder.events.isNotEmpty() }
        // The recorded text embeds the error's toString, so the expected string is built the same
        // way.
        assertEquals(listOf("failedToShow interstitial-low ${ShowError.NotRequested}"), recorder.events)

        ads.load("interstitial-low")
        ads.load("interstitial-high")
        SdkHost.awaitMain { ads.isReady("interstitial-low") && ads.isReady("interstitial-high") }
        ads.show(activity)
        SdkHost.awaitMain { recorder.events.any { it.startsWith("showed") } }
        // Only the first "showed" event is compared, so later callbacks do not affect the result.
        assertEquals("showed interstitial-high", recorder.events.first { it.startsWith("showed") })
    }
}
