package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.testing.SdkHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardedTest {

    @Test
    fun `a rewarded ad shows once after its load, earns its reward on close, and its events reach the server`() {
        val server = SdkHost.startServer()
        val activity = SdkHost.launchActivity()
        SdkHost.initialize(activity)
        val recorder = FullscreenRecorder()
        val rewarded = Rewarded.create(activity, "rewarded-placement")
        rewarded.listener = recorder

        rewarded.show(activity)
        rewarded.load()
        SdkHost.awaitMain { rewarded.isReady() }
        rewarded.show(activity)
        tapAndCloseFullScreenAd(activity)
        SdkHost.awaitMain { server.notifiedEvents == setOf("matched-request", "impression", "click", "earned-reward", "closed") }
        rewarded.show(activity)

        val showed = listOf("loaded", "showed", "impression", "clicked", "reward", "dismissed")
        val errors = listOf(ShowError.NotRequested, ShowError.AlreadyUsed).map { "failedToShow $it" }
        assertEquals(listOf(errors[0]) + showed + errors[1], recorder.events)
        assertEquals("lc-rewarded", server.requests.single { it.path.endsWith("/earned-reward") }.body!!["lifecycle_id"].asString)
    }
}
