/*
 * Validates and reads the APS init params from the server map. app_id is required, and the two
 * flags default to false.
 */
package com.drabenex.xmediator.mediation.aps.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class ApsInitParams(
    val appId: String,
    val verbose: Boolean,
    val test: Boolean,
) {
    companion object {
        fun create(params: Map<String, Any>): Either<AdapterLoadError, ApsInitParams> {
            val appId = params["app_id"] as? String
            // app_id must be a non-blank String, otherwise the configuration is rejected.
            if (appId.isNullOrBlank()) return error(AdapterLoadError.InvalidConfiguration)
            return success(
                ApsInitParams(
                    appId = appId,
                    verbose = params["verbose"].toString().toBoolean(),
                    test = params["test"].toString().toBoolean(),
                )
            )
        }
    }
}
