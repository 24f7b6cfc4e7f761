package com.drabenex.xmediator.core.api

import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.states.BannerAdapterWrapper
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.testing.SdkHost
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BannerRulesTest {

    @Test
    fun `a failed load is retried with delays growing up to the maximum, and a shown banner refreshes after auto_refresh`() {
        val server = SdkHost.startServer("src/test/resources/server/ad-rules.json")
        val activity = SdkHost.launchActivity()
        SdkHost.initialize(activity)
        val loaded = mutableListOf<String>()
        var failures = 0
        val listener = object : Banner.Listener {
            override fun onLoaded(loadResult: LoadResult) { loaded += loadResult.waterfallId }
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { failures++ }
            override fun onImpression(impressionData: ImpressionData) = Unit
            override fun onClicked() = Unit
        }
        fun requestsFor(placementId: String) =
            server.requests.count { it.path == "/xmediator/waterfall" && it.body!!["placement_id"].asString == placementId }
        // the timers count on the main looper's clock, which moves only when the test advances it
        fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

        val refreshed = Banner.create(activity, "banner-refresh", Banner.Size.Phone).apply { this.listener = listener }
        activity.findViewById<ViewGroup>(android.R.id.content).addView(refreshed.view, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
        refreshed.load()
        // no waterfall for this placement on the server: every request fails
        Banner.create(activity, "banner-missing", Banner.Size.Phone).apply { this.listener = listener }.load()
        SdkHost.awaitMain { loaded.size == 1 && failures == 1 }

        // retry_load: initial 200 ms, multiplier 2, maximum 400 ms
        for ((delay, attempt) in listOf(200L to 2, 400L to 3, 400L to 4)) {
            advance(delay - 10)
            assertEquals(attempt - 1, requestsFor("banner-missing"))
            advance(10)
            SdkHost.awaitMain { failures == attempt }
        }
        // 1000 ms have passed: auto_refresh
        SdkHost.awaitMain { loaded.size == 2 }
        assertEquals(listOf("wf-refresh", "wf-refresh"), loaded)
        assertEquals(2, requestsFor("banner-refresh"))
    }

    @Test
    fun `a banner adapter's events reach the listener set, and the next listener only those that came while none was set`() {
        val network = object : BannerAdapter {
            override var loadListener: LoadableListener? = null
            override var showListener: AdapterShowListener? = null
            override var networkImpressionAware = true
            override var view: View? = null
            override fun load() = Unit
            override fun destroy() = Unit
        }
        val wrapper = BannerAdapterWrapper(network)
        val received = mutableListOf<String>()
        fun listener(name: String) = object : AdapterShowListener {
            override fun onShowed() { received += "$name showed" }
            override fun onFailedToShow(adapterShowError: AdapterShowError) = Unit
            override fun onClicked() { received += "$name clicked" }
            override fun onDismissed() = Unit
            override fun onNetworkImpression() { received += "$name impression" }
        }

        network.showListener!!.onShowed()
        wrapper.showListener = listener("first")
        network.showListener!!.onNetworkImpression()
        wrapper.showListener = listener("second")
        network.showListener!!.onClicked()

        assertEquals(listOf("first showed", "first impression", "second clicked"), received)
    }
}
