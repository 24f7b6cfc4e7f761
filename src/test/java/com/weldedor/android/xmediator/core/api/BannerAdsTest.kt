package com.weldedor.android.xmediator.core.api

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.find
import com.drabenex.xmediator.core.api.notifiedEvents
import com.drabenex.xmediator.testing.SdkHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BannerAdsTest {

    @Test
    fun `a placement banner loads on create, counts an impression once on screen, and reports a click`() {
        val server = SdkHost.startServer()
        val activity = SdkHost.launchActivity()
        startAds(activity)
        val recorder = PlacementRecorder()
        // The listener is added before create, which starts the load, so the loaded callback
        // cannot be missed.
        XMediatorAds.Banner.addListener(recorder)

        XMediatorAds.Banner.create("banner-placement", Banner.Size.Phone)
        SdkHost.awaitMain { recorder.events.isNotEmpty() }
        val view = XMediatorAds.Banner.getView("banner-placement")!!
        activity.findViewById<ViewGroup>(android.R.id.content).addView(view, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
        // The second event is the impression, which the test expects only after the view is
        // attached at the bottom of the content.
        SdkHost.awaitMain { recorder.events.size == 2 }
        find(view) { it.hasOnClickListeners() }!!.performClick()
        // notifiedEvents is a set, so this checks which events the server got, not how often; the
        // order is checked on the recorder instead.
        SdkHost.awaitMain { server.notifiedEvents == setOf("matched-request", "impression", "click") && recorder.events.size == 3 }

        assertEquals(listOf("loaded banner-placement", "impression banner-placement", "clicked banner-placement"), recorder.events)
    }
}
