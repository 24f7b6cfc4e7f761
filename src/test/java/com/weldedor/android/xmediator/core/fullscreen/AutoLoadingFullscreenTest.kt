/*
 * Checks AutoLoadingFullscreen's retry timing with fake ads whose loads answer on the main looper.
 * A failed load schedules a retry through RetryLoad. Each retry builds a new wrapper, so the
 * factory's creation count marks when a retry fires. Main looper time is advanced by hand to show
 * that delays grow and cap, and that a later failure restarts from the initial delay.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.domain.core.AppVisibilityAwareTimer
import com.drabenex.xmediator.core.domain.core.RetryLoad
import com.drabenex.xmediator.core.domain.core.RetryLoadConfiguration
import com.drabenex.xmediator.testing.SdkHost
import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AutoLoadingFullscreenTest {

    /** Ads that answer a load on the main looper, as networks do: they fail, except those created while [fill] holds. */
    private class Ads : FullscreenWrapperFactory<Unit> {
        /**
         * Counts every wrapper built; each new load creates one, so an increase means a retry
         * fired.
         */
        var created = 0
        var fill = false

        override fun create(placementId: String, autoLoadingFullscreenListener: AutoLoadingFullscreenListener) =
            object : FullscreenWrapper<Unit> {
                override val ad = Unit
                override fun isReady() = fills
                // Captures fill when the wrapper is built, so changing fill affects only wrappers
                // created afterwards.
                val fills = fill
                override fun load() {
                    // Posting defers the callback until the main looper runs, as a network
                    // answering later would.
                    Handler(Looper.getMainLooper()).post {
                        if (fills) autoLoadingFullscreenListener.onLoaded(LoadResult("wf", emptyList(), "lc", emptyMap()))
                        else autoLoadingFullscreenListener.onFailedToLoad()
                    }
                }
                override fun show(activity: Activity) = Unit
                override fun destroy() = Unit
            }.also { created++ }
    }

    @Test
    fun `failed loads are retried with delays growing by the multiplier up to the maximum, and a load resets them`() {
        SdkHost.launchActivity() // the app in the foreground: the retry timer runs only then
        val ads = Ads()
        val retry = RetryLoad(
            RetryLoadConfiguration.Enabled(initialDelay = 200, multiplier = 2f, maxDelay = 400),
            AppVisibilityAwareTimer(CoroutineScope(Dispatchers.Main), taskName = "retry", uuid = "test"),
        )
        val fullscreen = AutoLoadingFullscreen(ads, "placement", retry, NotifiedEcpmService())
        // idleFor moves the main looper clock forward and runs the posted tasks and timers that
        // fall due within it.
        fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        // Checks that a retry happens exactly at delay: 10 ms before it nothing new is created,
        // and at it one wrapper is added.
        fun assertRetriedAfter(delay: Long) {
            val created = ads.created
            advance(delay - 10)
            assertEquals(created, ads.created)
            advance(10)
            assertEquals(created + 1, ads.created)
        }

        fullscreen.load()
        // Delays run 200, then 200 × 2 = 400, then 400 × 2 = 800 capped to the 400 maximum.
        assertRetriedAfter(200)
        assertRetriedAfter(400)
        assertRetriedAfter(400)

        ads.fill = true
        // The retry already pending creates a wrapper after fill is set, so this wrapper fills and
        // the retries stop.
        assertRetriedAfter(400)
        // the ad loaded; once shown and dismissed it is reloaded, and a failure retries from the initial delay again
        ads.fill = false
        fullscreen.onDismissed()
        // Dismissal creates a new wrapper that fails, and its retry comes after 200 ms, so the
        // delay started again from the initial value.
        assertRetriedAfter(200)
    }
}
