/*
 * Walks initialization through three outcomes in order, each depending on the state left by the
 * previous call: a failed init request reports RequestFailed, a retry with the server answering
 * returns Success with the session id, and a later call with a different app key is refused as
 * ReInit.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.testing.SdkHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitializationErrorsTest {

    @Test
    fun `a failed init request is reported, a later call retries it, and another app key is refused`() {
        val server = SdkHost.startServer()
        val activity = SdkHost.launchActivity()

        server.failInit = true
        // The first element of the pair returned by SdkHost.initialize is the InitResult.
        assertEquals(InitResult.Error.RequestFailed, SdkHost.initialize(activity, awaitNetworks = false).first)

        server.failInit = false
        assertEquals(InitResult.Success("standin-session"), SdkHost.initialize(activity).first)

        assertEquals(InitResult.Error.ReInit, SdkHost.initialize(activity, appKey = "org-other", awaitNetworks = false).first)
    }
}
