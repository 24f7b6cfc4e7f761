package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.testing.SdkHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterstitialTest {

    @Test
    fun `an interstitial falls through the failing instance, shows, and its events reach the server`() {
        val server = SdkHost.startServer()
        val activity = SdkHost.launchActivity()
        SdkHost.initialize(activity)
        val recorder = FullscreenRecorder()

        val interstitial = Interstitial.create(activity, "interstitial-placement")
        interstitial.listener = recorder
        interstitial.load()
        SdkHost.awaitMain { recorder.events.isNotEmpty() }

        assertEquals(listOf("loaded"), recorder.events)
        val (first, second) = recorder.loadResult!!.instances
        assertTrue((first as InstanceResult.Failure).error is InstanceError.InvalidConfiguration)
        assertEquals("interstitial-tappx", (second as InstanceResult.Success).information.id)
        assertTrue(interstitial.isReady())

        interstitial.show(activity)
        tapAndCloseFullScreenAd(activity)
        SdkHost.awaitMain { server.notifiedEvents == setOf("matched-request", "impression", "click", "closed") }

        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), recorder.events)
        assertEquals(1.0f, recorder.impression!!.ecpm)
        assertFalse(interstitial.isReady())
        val impression = server.requests.single { it.path.endsWith("/impression") }.body!!
        assertEquals("lc-interstitial", impression["lifecycle_id"].asString)
        assertEquals("interstitial-placement", impression["placement_id"].asString)
    }
}
