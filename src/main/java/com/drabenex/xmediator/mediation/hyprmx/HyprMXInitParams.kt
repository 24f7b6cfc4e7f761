/*
 * Builds the HyprMX SDK init settings from a mediation params map. distributor_id must be a
 * non-blank String, or the result is an InvalidConfiguration error. Consent is parsed from the
 * same map in either case.
 */
package com.drabenex.xmediator.mediation.hyprmx

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class HyprMXInitParams(
    val distributorId: String,
    val consent: Consent
) {
    companion object {
        fun createFrom(params: Map<String, Any>): Either<AdapterLoadError, HyprMXInitParams> {
            // A non-String value makes the safe cast null, so it fails the same way as a missing
            // key.
            val distributorId = params["distributor_id"] as? String
            val consent = Consent.createFrom(params)
            return if (!distributorId.isNullOrBlank()) {
                success(
                    HyprMXInitParams(
                        distributorId = distributorId,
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
