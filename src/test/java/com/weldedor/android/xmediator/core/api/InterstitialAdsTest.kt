/*
 * Runs a placement interstitial through load, show, tap and close with XMediatorAds.Interstitial.
 * It then checks the full callback order, the automatic reload after dismissal, and that the
 * reload's waterfall request carries the stats from the first request.
 */
package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.api.notifiedEvents
import com.drabenex.xmediator.core.api.tapAndCloseFullScreenAd
import com.drabenex.xmediator.testing.SdkHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterstitialAdsTest {

    @Test
    fun `a placement interstitial loads, shows, and loads again after it is dismissed`() {
        val server = SdkHost.startServer()
        val activity = SdkHost.launchActivity()
        startAds(activity)
        val recorder = PlacementRecorder()
        XMediatorAds.Interstitial.addListener(recorder)

        XMediatorAds.Interstitial.load("interstitial-placement")
        SdkHost.awaitMain { XMediatorAds.Interstitial.isReady("interstitial-placement") }
        XMediatorAds.Interstitial.show("interstitial-placement", activity)
        tapAndCloseFullScreenAd(activity)
        // The second LoadResult is the reload that follows the dismissal, and isReady() with no id
        // confirms that an ad is ready again.
        SdkHost.awaitMain { recorder.loaded.size == 2 && XMediatorAds.Interstitial.isReady() }
        // This is a set comparison, so it checks which events the server was told of, not their
        // count.
        SdkHost.awaitMain { server.notifiedEvents == setOf("matched-request", "impression", "click", "closed") }

        val p = "interstitial-placement"
        assertEquals(listOf("loaded $p", "showed $p", "impression $p", "clicked $p", "dismissed $p", "loaded $p"), recorder.events)
        // the reload's waterfall request carries the stats stored from the first one
        val (first, reload) = server.requests.filter { it.path == "/xmediator/waterfall" }.map { it.body!!.getAsJsonObject("stats") }
        assertEquals(1, first["request_count"].asInt)
        assertEquals(2, reload["request_count"].asInt)
        // A delta of 0.0 demands exactly 1.0.
        assertEquals(1.0, reload["cpm_last"].asDouble, 0.0)
    }
}
