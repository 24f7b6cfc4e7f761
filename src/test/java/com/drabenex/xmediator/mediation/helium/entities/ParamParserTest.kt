/*
 * Checks how ParamParser turns instance maps into Helium fullscreen and banner params. Without
 * cached_ad, fullscreen params are an InvalidConfiguration. Banner params carry the given ad
 * object and a consent read from the same map.
 */
package com.drabenex.xmediator.mediation.helium.entities

import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.drabenex.xmediator.core.domain.consent.KEY_HAS_USER_CONSENT
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import org.junit.Assert.assertEquals
import org.junit.Test

class ParamParserTest {

    @Test
    fun `fullscreen params without a cached ad are an invalid configuration`() {
        assertEquals(Either.Error<AdapterLoadError, FullscreenParams>(AdapterLoadError.InvalidConfiguration),
            ParamParser.toFullscreenParams(mapOf("placement_id" to "helium-placement")))
    }

    @Test
    fun `banner params carry the cached ad and the instance's consent`() {
        // An anonymous HeliumBannerAd is enough: it equals only itself, so the comparison checks
        // that BannerParams holds this very object.
        val ad = object : HeliumBannerAd {}

        // Only has-user-consent is given, so the other three Consent fields are null.
        assertEquals(Either.Success<AdapterLoadError, BannerParams>(BannerParams("helium-placement", ad, Consent(false, null, null, null))),
            ParamParser.toBannerParams(mapOf("placement_id" to "helium-placement", "cached_ad" to ad, KEY_HAS_USER_CONSENT to false)))
    }
}
