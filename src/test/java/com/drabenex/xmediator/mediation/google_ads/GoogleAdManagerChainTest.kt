/*
 * End-to-end tests of Google Ad Manager instances configured from google-ad-manager-chain.json.
 * The banner, interstitial and rewarded tests each show a placement and wait on the main looper
 * until the server has recorded a fixed set of notifications. They then compare the listener
 * events in order and check which instance served. The fullscreen tests pass tapAndCloseDialog as
 * the interaction, and the banner test also checks the impression's eCPM.
 */
package com.drabenex.xmediator.mediation.google_ads

import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.notifiedEvents
import com.drabenex.xmediator.testing.SdkHost
import com.drabenex.xmediator.testing.SharedSdk
import com.drabenex.xmediator.testing.assertLoadedFrom
import com.drabenex.xmediator.testing.showBanner
import com.drabenex.xmediator.testing.showFullscreen
import com.drabenex.xmediator.testing.tapAndCloseDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Google Ad Manager instances (adunit_id, custom_targeting) load, show and report through the Google Mobile Ads stand-in. */
@RunWith(RobolectricTestRunner::class)
class GoogleAdManagerChainTest {

    companion object {
        /**
         * One SharedSdk is shared by all tests in the class, built when the companion is first
         * used.
         */
        private val sdk = SharedSdk("src/test/resources/server/google-ad-manager-chain.json")
    }

    @Test
    fun `Google Ad Manager initializes, and its banner loads, counts its impression and reports a click`() {
        // Only this first test checks the googleadmanager init result.
        assertTrue(sdk.network("googleadmanager") is NetworkInitResult.Success)

        val banner = showBanner(sdk.launchActivity(), "banner-placement")
        // the click opens the ad's landing page over the app, which closes again
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-banner") == setOf("matched-request", "impression", "click") && "dismissed" in banner.events }

        // The banner list ends with showed and dismissed after clicked. The server set does not
        // include dismissed, which is why the wait above also checks banner.events.
        assertEquals(listOf("loaded", "impression", "clicked", "showed", "dismissed"), banner.events)
        // The banner is expected to come from the "banner-gam" instance.
        assertLoadedFrom("banner-gam", banner.loadResult)
        // impression is nullable, so !! throws if none was recorded. The expected eCPM is 2.0.
        assertEquals(2.0f, banner.impression!!.ecpm)
    }

    @Test
    fun `a Google Ad Manager interstitial loads, shows, and its events reach the server`() {

        // tapAndClose is passed as a function reference, so showFullscreen decides when to run it.
        val interstitial = showFullscreen(sdk.launchActivity(), "interstitial-placement", tapAndClose = ::tapAndCloseDialog)
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-interstitial") == setOf("matched-request", "impression", "click", "closed") }

        // Fullscreen events add showed before impression and dismissed at the end, matching the
        // "closed" notification.
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertLoadedFrom("interstitial-gam", interstitial.loadResult)
    }

    @Test
    fun `a Google Ad Manager rewarded ad shows, earns its reward on close, and its events reach the server`() {

        // For rewarded ads, the server set adds earned-reward, and the listener list adds reward
        // just before dismissed.
        val rewarded = showFullscreen(sdk.launchActivity(), "rewarded-placement", rewarded = true, tapAndClose = ::tapAndCloseDialog)
        SdkHost.awaitMain { sdk.server.notifiedEvents("lc-rewarded") == setOf("matched-request", "impression", "click", "earned-reward", "closed") }

        assertEquals(listOf("loaded", "showed", "impression", "clicked", "reward", "dismissed"), rewarded.events)
        assertLoadedFrom("rewarded-gam", rewarded.loadResult)
    }
}
