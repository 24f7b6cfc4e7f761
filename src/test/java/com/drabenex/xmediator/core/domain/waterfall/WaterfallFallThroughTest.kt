/*
 * Loads two interstitials at once against ad-rules.json. One placement's waterfall starts with a
 * network that never answers, and the other placement's waterfall has no instances. The first must
 * still load, with a Timeout failure for its first instance followed by a Success from the next
 * one. The second must fail with NoFill. The server must also have been notified of
 * matched-request and unmatched-request events and of no other kind.
 */
package com.drabenex.xmediator.core.domain.waterfall

import com.drabenex.xmediator.core.api.FullscreenRecorder
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.notifiedEvents
import com.drabenex.xmediator.testing.SdkHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WaterfallFallThroughTest {

    @Test
    fun `an instance that times out falls through to the next, and a waterfall without instances reports NoFill`() {
        val server = SdkHost.startServer("src/test/resources/server/ad-rules.json")
        val activity = SdkHost.launchActivity()
        SdkHost.initialize(activity)
        val timedOut = FullscreenRecorder()
        val noFill = FullscreenRecorder()

        Interstitial.create(activity, "interstitial-timeout").apply { listener = timedOut }.load()
        Interstitial.create(activity, "interstitial-nofill").apply { listener = noFill }.load()
        SdkHost.awaitMain { timedOut.events.isNotEmpty() && noFill.events.isNotEmpty() }
        // This is a set comparison, so it checks which event kinds arrived, not how many of each.
        SdkHost.awaitMain { server.notifiedEvents == setOf("matched-request", "unmatched-request") }

        assertEquals(listOf("loaded"), timedOut.events)
        // Destructuring takes the first two instance results in waterfall order, with the silent
        // instance first.
        val (silent, tappx) = timedOut.loadResult!!.instances
        assertEquals(InstanceError.Timeout, (silent as InstanceResult.Failure).error)
        assertEquals("interstitial-tappx", (tappx as InstanceResult.Success).information.id)
        assertEquals(listOf("failedToLoad ${LoadError.NoFill}"), noFill.events)
    }
}
