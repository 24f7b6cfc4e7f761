/*
 * Checks how AppLovinLoadParams.createFrom reads zone_id. A given value becomes the zone, and a
 * missing key still succeeds, with an empty zone.
 */
package com.drabenex.xmediator.mediation.applovin

import com.drabenex.xmediator.core.domain.core.Either
import org.junit.Assert.assertEquals
import org.junit.Test

class AppLovinLoadParamsTest {

    @Test
    fun `the zone_id param names the zone`() {
        assertEquals(Either.Success<Nothing, AppLovinLoadParams>(AppLovinLoadParams("zone-1")), AppLovinLoadParams.createFrom(mapOf("zone_id" to "zone-1")))
    }

    @Test
    fun `without zone_id the default zone (empty id) is used`() {
        assertEquals(Either.Success<Nothing, AppLovinLoadParams>(AppLovinLoadParams("")), AppLovinLoadParams.createFrom(emptyMap()))
    }
}
