/*
 * Turns the untyped mediation parameter map into typed banner load parameters, or into
 * InvalidConfiguration when the placement id or view group is missing or has the wrong type.
 */
package com.drabenex.xmediator.mediation.fairbid.domain.entities

import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class FairBidBannerLoadParams(
    val placementId: String,
    val verbose: Boolean,
    val consent: Consent,
    val viewGroup: ViewGroup,
    val isFairBidV2: Boolean
) {
    companion object {

        fun createFrom(
            params: Map<String, Any>
        ): Either<AdapterLoadError, FairBidBannerLoadParams> {
            // Only the type is checked, so an empty or blank string is accepted here.
            val placementId = params["placement_id"] as? String ?: return error(AdapterLoadError.InvalidConfiguration)
            val viewGroup = params["view_group"] as? ViewGroup ?: return error(AdapterLoadError.InvalidConfiguration)
            // A missing key becomes "null" and so false; Boolean true or the string "TRUE" gives
            // true, and "yes" gives false.
            val verbose = params["verbose"].toString().toBoolean()
            val consent = Consent.createFrom(params)
            val isFairBidV2 = params["adapter_fairbid_v2"].toString().toBoolean()
            return success(
                FairBidBannerLoadParams(
                    placementId,
                    verbose,
                    consent,
                    viewGroup,
                    isFairBidV2
                )
            )
        }
    }
}
