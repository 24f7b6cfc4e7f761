/*
 * Checks that when the Tappx interstitial adapter's load fails, its load listener receives
 * RequestFailed whose errorName is the error's name, DEVELOPER_ERROR in this case.
 */
package com.drabenex.xmediator.mediation.tappx.mediation

import android.os.Looper
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.tappx.entities.TappxLoadParams
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TappxInterstitialAdapterTest {

    @Test
    fun `an SDK load error reaches the listener as RequestFailed named after it`() {
        var error: AdapterLoadError? = null
        // The params are built directly, without createFrom's app-key check, and the adapter gets
        // the application rather than an activity.
        val adapter = TappxInterstitialAdapter(TappxLoadParams("", null, true), RuntimeEnvironment.getApplication())
        adapter.loadListener = object : LoadableListener {
            override fun onLoaded(creativeId: String?) = Unit
            override fun onFailedToLoad(adapterLoadError: AdapterLoadError) {
                error = adapterLoadError
            }
        }

        adapter.load()
        // Runs the callbacks posted to the main looper, so a failure posted there reaches the
        // listener before the assertion.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(AdapterLoadError.RequestFailed(errorName = "DEVELOPER_ERROR"), error)
    }
}
