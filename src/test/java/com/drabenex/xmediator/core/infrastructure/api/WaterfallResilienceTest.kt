/*
 * Exercises two protections on the waterfall request, using resilience.json. With pacing, after a
 * paced response the next load for that placement fails on the device with an 801 pacing error and
 * sends no request. With the circuit breaker, a 500 response fails one load and the next load is
 * answered from the waterfall cache. The helpers count waterfall requests per placement id and
 * build the failedToLoad text that a recorder holds for a given message.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.api.FullscreenRecorder
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.testing.SdkHost
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WaterfallResilienceTest {

    @Test
    fun `a placement the server paces is answered locally, and an open circuit serves the cached waterfall`() {
        val server = SdkHost.startServer("src/test/resources/server/resilience.json")
        val activity = SdkHost.launchActivity()
        SdkHost.initialize(activity)
        fun requestsFor(placementId: String) =
            server.requests.count { it.path == "/xmediator/waterfall" && it.body!!["placement_id"].asString == placementId }
        fun load(placementId: String): String {
            val recorder = FullscreenRecorder()
            Interstitial.create(activity, placementId).apply { listener = recorder }.load()
            SdkHost.awaitMain { recorder.events.isNotEmpty() }
            // single requires exactly one event per load, so a load that reported twice would fail
            // the helper.
            return recorder.events.single()
        }
        fun failed(message: String) = "failedToLoad ${LoadError.RequestFailed(HttpError.Unexpected(message))}"

        // the server answers with pacing headers: the next request for that placement does not leave the device
        assertEquals("loaded", load("paced-placement"))
        // The 801 pacing error here is produced on the device, as the request count below shows.
        assertEquals(failed("801 - pacing"), load("paced-placement"))
        assertEquals(1, requestsFor("paced-placement"))

        // remote_config.circuit_breaker: one 500 opens the circuit, which then answers from the waterfall cache
        assertEquals("loaded", load("cached-placement"))
        // the cache cleaned, as an initialization does, takes the placement's next waterfall again
        runBlocking { DIComponent.waterfallCache.clean() }
        // Without the clean, this load could be answered from the cache, and the request count
        // below would be one lower.
        assertEquals("loaded", load("cached-placement"))
        server.failWaterfalls = 500
        assertEquals(failed("500 - Server Error"), load("cached-placement"))
        // No request leaves the device here: the open circuit answers from the cached waterfall.
        assertEquals("loaded", load("cached-placement"))
        // Three requests: the first load, the one after clean, and the one that got the 500; the
        // final load sent none.
        assertEquals(3, requestsFor("cached-placement"))
    }
}
