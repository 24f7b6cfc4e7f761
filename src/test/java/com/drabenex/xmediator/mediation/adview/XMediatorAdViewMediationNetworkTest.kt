/*
 * Checks that creating an AdView banner adapter with an app_id but no pos_id returns an
 * InvalidConfiguration error rather than an adapter. The activity reference passed in is empty.
 */
package com.drabenex.xmediator.mediation.adview

import com.drabenex.xmediator.core.domain.banner.BannerSize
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
class XMediatorAdViewMediationNetworkTest {

    @Test
    fun `an instance without pos_id is an invalid configuration`() = runBlocking {
        val result = XMediatorAdViewMediationNetwork().createBannerAdapter(
            BannerSize.Phone, mapOf("app_id" to "adview-app"), RuntimeEnvironment.getApplication(), WeakReference(null))

        // The expected error uses Nothing as its success type, and the whole Either is compared.
        assertEquals(Either.Error<AdapterLoadError, Nothing>(AdapterLoadError.InvalidConfiguration), result)
    }
}
