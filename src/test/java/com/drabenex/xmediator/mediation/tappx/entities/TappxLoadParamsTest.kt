/*
 * Checks that TappxLoadParams.createFrom returns InvalidConfiguration for a blank app_key, and
 * otherwise builds the params from the app key and the "test" flag.
 */
package com.drabenex.xmediator.mediation.tappx.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import org.junit.Assert.assertEquals
import org.junit.Test

class TappxLoadParamsTest {

    @Test
    fun `a blank app key is an invalid configuration`() {
        assertEquals(Either.Error<AdapterLoadError, TappxLoadParams>(AdapterLoadError.InvalidConfiguration),
            TappxLoadParams.createFrom(mapOf("app_key" to " ", "test" to "true")))
    }

    @Test
    fun `the server's params give the key, test ads and no endpoint`() {
        // The string "true" becomes the Boolean true, and with no endpoint key the second field is
        // null.
        assertEquals(Either.Success<AdapterLoadError, TappxLoadParams>(TappxLoadParams("tappx-app-key", null, true)),
            TappxLoadParams.createFrom(mapOf("app_key" to "tappx-app-key", "test" to "true")))
    }
}
