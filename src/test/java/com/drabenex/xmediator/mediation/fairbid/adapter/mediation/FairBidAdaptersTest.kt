/*
 * Tests how the FairBid fullscreen and banner mediation adapters turn manager callbacks into load
 * errors. Each test creates adapters and loads them. It then drives InterstitialManager or
 * BannerManager directly with an unavailable or available callback for the placement. A shared
 * LoadableListener appends every onFailedToLoad error to errors in order, and each test compares
 * that list at the end.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter.mediation

import android.app.Activity
import android.widget.FrameLayout
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.fairbid.adapter.BannerManager
import com.drabenex.xmediator.mediation.fairbid.adapter.InterstitialManager
import com.drabenex.xmediator.mediation.fairbid.domain.entities.Consent
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidBannerLoadParams
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidLoadParams
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FairBidAdaptersTest {

    /**
     * All four consent fields are null.
     */
    private val consent = Consent(null, null, null, null)
    /**
     * JUnit creates a new instance of the class for each test method, so each test gets a fresh
     * list.
     */
    private val errors = mutableListOf<AdapterLoadError>()
    private val listener = object : LoadableListener {
        override fun onLoaded(creativeId: String?) {}
        override fun onFailedToLoad(adapterLoadError: AdapterLoadError) {
            errors += adapterLoadError
        }
    }

    /**
     * Each call builds a new adapter with the same consent and "xifa" string, and attaches the
     * recording listener before any load.
     */
    private fun interstitial(placementId: String) =
        FairBidInterstitialAdapter(FairBidLoadParams(placementId, false, consent, null, false), "xifa").also { it.loadListener = listener }

    @Test
    fun `interstitial reports the SDK's unavailable as a failed request and a second load of the placement as already used`() {
        val first = interstitial("i1")
        first.load()
        // Simulates the SDK reporting i1 as unavailable. The first adapter receives this as
        // RequestFailed() with default fields.
        InterstitialManager.doOnUnavailable("i1")
        // A second adapter for i1 loads while the first has not yet been destroyed. That load
        // yields reason "already_used".
        interstitial("i1").load()
        // destroy runs only after the second load, so the first adapter still exists when that
        // load happens.
        first.destroy()

        assertEquals(
            listOf(AdapterLoadError.RequestFailed(), AdapterLoadError.RequestFailed(reason = "already_used")),
            errors
        )
    }

    @Test
    fun `banner shown without a paying impression is a failed request`() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The banner params carry a FrameLayout built on the activity as the view group, and the
        // adapter is given the same activity.
        val banner = FairBidBannerAdapter(FairBidBannerLoadParams("b1", false, consent, FrameLayout(activity), false), activity)
        banner.loadListener = listener
        banner.load()
        // Passes the manager's own last impression data for b1 into onAvailable. No paying
        // impression has been recorded for b1, so the adapter reports "invalid_impression_data".
        BannerManager.doOnAvailable("b1", BannerManager.getLastImpressionData("b1"))
        banner.destroy()

        assertEquals(listOf(AdapterLoadError.RequestFailed(reason = "invalid_impression_data")), errors)
    }
}
