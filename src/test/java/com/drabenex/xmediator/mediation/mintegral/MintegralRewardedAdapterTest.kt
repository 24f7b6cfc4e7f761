/*
 * Checks that a Mintegral rewarded unit already held by one loading adapter is refused to a second
 * adapter loading the same unit. The second adapter reports RequestFailed with reason
 * ALREADY_LOADED to its load listener.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MintegralRewardedAdapterTest {

    @Test
    fun `a unit another adapter holds is refused`() {
        val activity = WeakReference<Activity>(Robolectric.buildActivity(Activity::class.java).setup().get())
        // Both adapters share these params, so they ask for the same unit id.
        val params = MintegralLoadParams("rewarded-unit")
        var error: AdapterLoadError? = null
        val first = MintegralRewardedAdapter(params, activity, MintegralFullScreenCustomAdapter(rewarded = true))
        val second = MintegralRewardedAdapter(params, activity, MintegralFullScreenCustomAdapter(rewarded = true))
        second.loadListener = object : LoadableListener {
            override fun onLoaded(creativeId: String?) = Unit
            override fun onFailedToLoad(adapterLoadError: AdapterLoadError) {
                error = adapterLoadError
            }
        }

        first.load()
        // No looper is idled after these calls, so the refusal has to reach the listener by the
        // time these calls return.
        second.load()
        // The first adapter is destroyed only after the second load, so it still holds the unit
        // when the second one asks for it.
        first.destroy()

        assertEquals(AdapterLoadError.RequestFailed(reason = "ALREADY_LOADED"), error)
    }
}
