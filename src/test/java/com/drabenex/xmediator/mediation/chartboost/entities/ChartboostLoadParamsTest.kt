/*
 * Checks that ChartboostLoadParams.createFrom rejects an empty ad_location with an
 * InvalidConfiguration error.
 */
package com.drabenex.xmediator.mediation.chartboost.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import org.junit.Assert.assertEquals
import org.junit.Test

class ChartboostLoadParamsTest {

    @Test
    fun `a blank ad location is an invalid configuration`() {
        assertEquals(Either.Error<AdapterLoadError, ChartboostLoadParams>(AdapterLoadError.InvalidConfiguration),
            ChartboostLoadParams.createFrom(mapOf("ad_location" to "")))
    }
}
