/*
 * Loads a placement rewarded ad, then checks readiness and shows it with no placement id. It
 * expects the placement's callbacks including the reward, and the server events including
 * earned-reward.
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
class RewardedAdsTest {

    @Test
    fun `a placement rewarded ad shown without a placement id earns its reward`() {
        val server = SdkHost.startServer()
        val activity = SdkHost.launchActivity()
        startAds(activity)
        val recorder = PlacementRecorder()
        XMediatorAds.Rewarded.addListener(recorder)

        XMediatorAds.Rewarded.load("rewarded-placement")
        // isReady() with no id is true once any rewarded placement is ready, and only one was
        // loaded here.
        SdkHost.awaitMain { XMediatorAds.Rewarded.isReady() }
        XMediatorAds.Rewarded.show(activity)
        tapAndCloseFullScreenAd(activity)
        val p = "rewarded-placement"
        SdkHost.awaitMain {
            server.notifiedEvents == setOf("matched-request", "impression", "click", "earned-reward", "closed") && "dismissed $p" in recorder.events
        }

        // take(6) compares only the first six events, so anything recorded after the dismissal is
        // not compared.
        assertEquals(listOf("loaded $p", "showed $p", "impression $p", "clicked $p", "reward $p", "dismissed $p"), recorder.events.take(6))
    }
}
