/*
 * Checks that two HyprMXFullscreenAdapter instances for the same placement cannot both load. Both
 * adapters share one listener that records outcomes in order. The main looper is idled after both
 * loads so that queued callbacks run before the assertion.
 */
package com.drabenex.xmediator.mediation.hyprmx

import android.os.Looper
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HyprMXFullscreenAdapterTest {

    @Test
    fun `a placement another adapter holds is refused`() {
        // Both adapters get these same params, so they compete for "rewarded-placement".
        val params = HyprMXLoadParams("rewarded-placement", Consent(null, null, null, null))
        val results = mutableListOf<Any>()
        val listener = object : LoadableListener {
            override fun onLoaded(creativeId: String?) {
                results.add("loaded")
            }

            override fun onFailedToLoad(adapterLoadError: AdapterLoadError) {
                results.add(adapterLoadError)
            }
        }
        val first = HyprMXFullscreenAdapter(params).apply { loadListener = listener }
        val second = HyprMXFullscreenAdapter(params).apply { loadListener = listener }

        first.load()
        // The expected order puts ALREADY_LOADED first, so the second adapter is refused before
        // the first adapter's success callback runs.
        second.load()
        // Runs the tasks queued on the main looper, including the first adapter's onLoaded.
        shadowOf(Looper.getMainLooper()).idle()
        // first is destroyed only after both outcomes have been gathered.
        first.destroy()

        assertEquals(listOf(AdapterLoadError.RequestFailed(reason = "ALREADY_LOADED"), "loaded"), results)
    }
}
