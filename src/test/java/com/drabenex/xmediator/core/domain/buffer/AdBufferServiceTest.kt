/*
 * Checks ad buffering end to end against the server loaded from buffering.json. After init, a
 * waterfall request goes out and its matched-request event is notified before any ad object
 * exists. A later load then takes that ad, which shows and records an impression, and a second
 * waterfall request refills the buffer.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.api.FullscreenRecorder
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.notifiedEvents
import com.drabenex.xmediator.testing.SdkHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdBufferServiceTest {

    @Test
    fun `a placement listed under buffering is preloaded after init, a load takes the buffered ad and the buffer refills`() {
        val server = SdkHost.startServer("src/test/resources/server/buffering.json")
        val activity = SdkHost.launchActivity()
        SdkHost.initialize(activity)
        fun waterfallRequests() = server.requests.count { it.path == "/xmediator/waterfall" }
        // preloaded with no ad object asking for it
        SdkHost.awaitMain { "matched-request" in server.notifiedEvents }
        // Exactly one waterfall request so far, and it came from the preload, since no
        // Interstitial has been created yet.
        assertEquals(1, waterfallRequests())
        val recorder = FullscreenRecorder()

        val interstitial = Interstitial.create(activity, "interstitial-placement").apply { listener = recorder }
        interstitial.load()
        // Waiting for a second waterfall request as well as the first listener event makes sure
        // the refill has gone out before show is called.
        SdkHost.awaitMain { recorder.events.isNotEmpty() && waterfallRequests() == 2 }
        interstitial.show(activity)

        assertEquals(listOf("loaded", "showed", "impression"), recorder.events)
        // The load result must carry the lifecycle id of the ad taken from the buffer.
        assertEquals("lc-interstitial", recorder.loadResult!!.lifecycleId)
    }
}
