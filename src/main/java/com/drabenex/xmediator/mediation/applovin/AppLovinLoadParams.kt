/*
 * Builds AppLovin load parameters from a string map; createFrom always succeeds, giving an empty
 * zone id when zone_id is absent.
 */
package com.drabenex.xmediator.mediation.applovin

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

private const val ZONE_ID_KEY = "zone_id"

data class AppLovinLoadParams(val zoneId: String) {

    companion object {
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, AppLovinLoadParams> = success(
            AppLovinLoadParams(
                zoneId = params[ZONE_ID_KEY] ?: ""
            )
        )
    }
}
