/*
 * Checks two failures of the AppLovin network. initialize without sdk_key returns
 * InvalidConfiguration. Creating an interstitial adapter on an instance never initialized returns
 * Initialization.
 */
package com.drabenex.xmediator.mediation.applovin

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class XMediatorAppLovinMediationNetworkTest {

    private val application = RuntimeEnvironment.getApplication()

    @Test
    fun `a partner without sdk_key is an invalid configuration`() = runBlocking {
        // Only zone_id is given, so the sdk_key initialize needs is missing.
        val result = XMediatorAppLovinMediationNetwork().initialize(mapOf("zone_id" to "zone-1"), application, null)

        assertEquals(Either.Error<AdapterLoadError, Nothing>(AdapterLoadError.InvalidConfiguration), result)
    }

    @Test
    fun `no adapter is created before the SDK is initialized`() = runBlocking {
        // A fresh instance, so initialize has never run on it.
        val result = XMediatorAppLovinMediationNetwork().createInterstitialAdapter(mapOf("zone_id" to "zone-1"), application, WeakReference(null))

        assertEquals(Either.Error<AdapterLoadError, Nothing>(AdapterLoadError.Initialization), result)
    }
}
