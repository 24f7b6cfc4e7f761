/*
 * Turns the raw params into FairBid start-up values, or InvalidConfiguration when app_id is
 * missing, not a String, or blank.
 */
package com.drabenex.xmediator.mediation.fairbid.domain.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class FairBidInitParams(
    val appId: String,
    val verbose: Boolean,
) {
    companion object {
        fun createFrom(params: Map<String, Any>): Either<AdapterLoadError, FairBidInitParams> {
            val appId = params["app_id"] as? String
            // Only text equal to "true", in any case, gives true; a null entry becomes "null" and
            // so false.
            val verbose = params["verbose"].toString().toBoolean()
            return if (appId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(FairBidInitParams(appId, verbose))
            }
        }
    }
}
