/*
 * Checks two refusals by the FairBid mediation network: initialize without an app id, and creating
 * a rewarded adapter when the child-directed flag differs from the consent recorded in
 * lastConsent. lastConsent is a top-level mutable value that outlives each test instance. For that
 * reason the test that needs it sets it, and tearDown clears it.
 */
package com.drabenex.xmediator.mediation.fairbid

import android.app.Activity
import com.drabenex.xmediator.core.domain.consent.KEY_IS_CHILD_DIRECTED
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.fairbid.domain.entities.Consent
import com.drabenex.xmediator.mediation.fairbid.utils.lastConsent
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class XMediatorFairBidMediationNetworkTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * initialize and createRewardedAdapter take the activity as a WeakReference. It is built and
     * set up once per test instance.
     */
    private val activity = WeakReference(Robolectric.buildActivity(Activity::class.java).setup().get())

    @After
    fun tearDown() {
        // Resetting lastConsent stops the consent set by one test from changing the outcome of
        // another test.
        lastConsent = null
    }

    @Test
    fun `initialize without an app id is an invalid configuration`() = runBlocking {
        // An empty map has no app_id, so initialize is expected to return InvalidConfiguration.
        assertEquals(
            Either.Error<AdapterLoadError, Unit>(AdapterLoadError.InvalidConfiguration),
            XMediatorFairBidMediationNetwork().initialize(mapOf(), app, activity)
        )
    }

    @Test
    fun `an adapter is refused when child direction changed since the consent given to FairBid`() = runBlocking {
        // The recorded consent has isChildDirected false, while the instance params below pass
        // true, so the two disagree.
        lastConsent = Consent(hasUserConsent = true, doNotSell = false, isChildDirected = false, economicArea = null)
        // placement_id "p" is present, so the expected refusal comes from the changed
        // child-directed flag rather than a missing placement.
        val result = XMediatorFairBidMediationNetwork()
            .createRewardedAdapter(mapOf("placement_id" to "p", KEY_IS_CHILD_DIRECTED to true), app, activity)
        assertEquals(
            Either.Error<AdapterLoadError, Nothing>(AdapterLoadError.RequestFailed(reason = "is_child_directed_changed")),
            result
        )
    }
}
