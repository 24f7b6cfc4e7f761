/*
 * Builds per-load HyprMX settings from a mediation params map. placement_id must be a non-blank
 * String, or the result is an InvalidConfiguration error. Consent is read from the same map either
 * way.
 */
package com.drabenex.xmediator.mediation.hyprmx

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class HyprMXLoadParams(
    val placementId: String,
    val consent: Consent
) {
    companion object {
        fun createFrom(params: Map<String, Any>): Either<AdapterLoadError, HyprMXLoadParams> {
            // Wrong-typed values cast to null and are rejected like a missing id.
            val placementId = params["placement_id"] as? String
            val consent = Consent.createFrom(params)
            return if (!placementId.isNullOrBlank()) {
                success(
                    HyprMXLoadParams(
                        placementId = placementId,
                        consent = consent
                    )
                )
            } else {
                error(
                    AdapterLoadError.InvalidConfiguration
                )
            }
        }
    }
}
