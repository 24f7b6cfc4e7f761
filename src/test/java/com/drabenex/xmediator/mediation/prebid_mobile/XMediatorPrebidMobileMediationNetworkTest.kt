/*
 * Checks that initializing the Prebid Mobile network with a banner_timeout succeeds, that the
 * network then reports itself initialized, and that the timeout reaches the SDK's global
 * bannerTimeout setting.
 */
package com.drabenex.xmediator.mediation.prebid_mobile

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.testing.SdkHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.PrebidMobile
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class XMediatorPrebidMobileMediationNetworkTest {

    @Test
    fun `initialization sets the banner timeout and leaves the network initialized`() {
        val network = XMediatorPrebidMobileMediationNetwork()
        val application = RuntimeEnvironment.getApplication()
        // initialize runs on an IO thread, so the test thread stays free to idle the main looper
        // in awaitMain until the Deferred completes, within 10 seconds.
        val result = CoroutineScope(Dispatchers.IO).async { network.initialize(mapOf("banner_timeout" to 3000.0), application, null) }
        SdkHost.awaitMain(10_000) { result.isCompleted }

        // The Deferred has already completed here, so runBlocking returns its value at once.
        assertEquals(Either.Success<AdapterLoadError, Unit>(Unit), runBlocking { result.await() })
        assertEquals(Either.Success<AdapterLoadError, Boolean>(true), runBlocking { network.isInitialized(emptyMap(), application) })
        // The Double 3000.0 from the params is read back as the Int 3000.
        assertEquals(3000, PrebidMobile.bannerTimeout)
    }
}
