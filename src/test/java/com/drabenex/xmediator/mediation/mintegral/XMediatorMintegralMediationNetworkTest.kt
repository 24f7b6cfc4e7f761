/*
 * Checks that the Mintegral mediation network rejects, as InvalidConfiguration, a partner config
 * lacking app_key and an instance config whose unit_id is empty.
 */
package com.drabenex.xmediator.mediation.mintegral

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
class XMediatorMintegralMediationNetworkTest {

    private val application = RuntimeEnvironment.getApplication()
    private val network = XMediatorMintegralMediationNetwork()

    @Test
    fun `a partner without app_key is an invalid configuration`() = runBlocking {
        // app_id is given, so only the missing app_key can cause the error; the activity argument
        // is null.
        val result = network.initialize(mapOf("app_id" to "mintegral-app"), application, null)

        assertEquals(Either.Error<AdapterLoadError, Nothing>(AdapterLoadError.InvalidConfiguration), result)
    }

    @Test
    fun `an instance without unit_id is an invalid configuration`() = runBlocking {
        // unit_id is present but empty, and it is still rejected.
        val result = network.createInterstitialAdapter(mapOf("unit_id" to ""), application, WeakReference(null))

        assertEquals(Either.Error<AdapterLoadError, Nothing>(AdapterLoadError.InvalidConfiguration), result)
    }
}
