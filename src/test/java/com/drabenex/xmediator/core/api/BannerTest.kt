package com.drabenex.xmediator.core.api

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.testing.SdkHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BannerTest {

    @Test
    fun `a banner loads through the waterfall, counts an impression once visible, and reports a click`() {
        val server = SdkHost.startServer()
        val activity = SdkHost.launchActivity()
        SdkHost.initialize(activity)
        val events = mutableListOf<String>()
        var impression: ImpressionData? = null

        val banner = Banner.create(activity, "banner-placement", Banner.Size.Phone)
        banner.listener = object : Banner.Listener {
            override fun onLoaded(loadResult: LoadResult) { events += "loaded" }
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { events += "failed $loadError" }
            override fun onImpression(impressionData: ImpressionData) { impression = impressionData; events += "impression" }
            override fun onClicked() { events += "clicked" }
        }
        banner.load()
        SdkHost.awaitMain { events.isNotEmpty() }
        // the viewability tracker counts the impression only once the view is on screen: at the bottom, clear of the action bar
        activity.findViewById<ViewGroup>(android.R.id.content).addView(banner.view, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
        SdkHost.awaitMain { impression != null }
        find(banner.view) { it.hasOnClickListeners() }!!.performClick()
        SdkHost.awaitMain { server.notifiedEvents == setOf("matched-request", "impression", "click") }

        assertEquals(listOf("loaded", "impression", "clicked"), events)
        assertEquals(ImpressionData(1.0f, 0.001f, "tappx", "banner-placement", impression!!.waterfallResult), impression)
        val waterfall = server.requests.single { it.path == "/xmediator/waterfall" }.body!!
        assertEquals("ban", waterfall["type"].asString)
        assertEquals(320, waterfall.getAsJsonObject("placement_size")["width"].asInt)

        // autorefresh v2, with no auto_refresh for the placement: a manual load shows its ad at once
        XMediatorToggles.setToggles(XMediatorToggles.getAll() + "banner_autorefresh_v2")
        banner.load()
        SdkHost.awaitMain { events.size == 4 }
        assertEquals("loaded", events.last())
        banner.destroy()
    }
}
