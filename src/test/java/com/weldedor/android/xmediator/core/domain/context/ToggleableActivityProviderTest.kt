/*
 * Tests which activity ToggleableActivityProvider returns, with and without the mediation activity
 * toggle. Without the toggle it returns the app's activity. With the toggle on, the default
 * activity is returned until a MediationActivity has been created and the default has been
 * removed.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToggleableActivityProviderTest {

    private val default = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val provider = ToggleableActivityProvider(MediationActivityProvider(), DefaultActivityProvider(default))

    @After
    fun tearDown() = XMediatorToggles.setToggles(emptySet())

    @Test
    fun `without the mediation activity toggle the app's activity is used`() {
        assertSame(default, provider.provide())
    }

    @Test
    fun `with the toggle the default activity stands in until the mediation activity exists, which then serves after the default is removed`() {
        XMediatorToggles.setToggles(setOf("xmediator_use_mediation_activity"))
        assertSame(default, provider.provide())

        // Creating the activity is enough for the provider to find it; the test never passes it a
        // reference.
        val mediationActivity = Robolectric.buildActivity(MediationActivity::class.java).create().get()
        provider.removeDefaultActivity()

        assertSame(mediationActivity, provider.provide())
    }
}
