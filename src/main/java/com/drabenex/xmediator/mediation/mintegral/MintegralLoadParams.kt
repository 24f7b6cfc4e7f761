/*
 * Wraps the Mintegral unit id taken from the params. It fails with InvalidConfiguration when
 * unit_id is absent, not a String, or blank, such as "  ".
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class MintegralLoadParams(
    val unitId: String
) {
    companion object {
        fun createFrom(params: Map<String, Any>): Either<AdapterLoadError, MintegralLoadParams> {
            val unitId = params["unit_id"] as? String
            return if (unitId.isNullOrBlank()) error(AdapterLoadError.InvalidConfiguration)
            else success(MintegralLoadParams(unitId))
        }
    }
}
