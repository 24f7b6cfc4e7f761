/*
 * Validates the untyped mediation parameter map and builds FairBidLoadParams for full-screen
 * placements, returning InvalidConfiguration when no usable placement id is present. The optional
 * flags are parsed leniently and never cause a failure.
 */
package com.drabenex.xmediator.mediation.fairbid.domain.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid

data class FairBidLoadParams(
    val placementId: String,
    val verbose: Boolean,
    val consent: Consent,
    val auctionId: String? = null,
    val isFairBidV2: Boolean,
) {
    companion object {

        fun createFrom(params: Map<String, Any>): Either<AdapterLoadError, FairBidLoadParams> {

            return with(params) {
                // Becomes null when the key is missing or holds a non-String value; the check
                // below handles both cases.
                val placementId = this["placement_id"] as? String
                val verbose = this["verbose"].toString().toBoolean()
                val consent = Consent.createFrom(this)
                // Any present value is turned into a string, so a numeric id like 42 becomes "42".
                val auctionId = this["auction_id"]?.toString()
                // Absent or non-"true" values, compared without regard to case, give false.
                val isFairBidV2 = this["adapter_fairbid_v2"].toString().toBoolean()
                when {
                    // Rejects null, empty and whitespace-only ids; in the else branch placementId
                    // is smart-cast to a non-null String.
                    placementId.isNullOrBlank() -> {
                        // Logs the whole input map to help diagnose which key was wrong.
                        XMediatorLogger.error(Category.fairBid) { "Invalid load params: $params" }
                        error(AdapterLoadError.InvalidConfiguration)
                    }
                    else -> success(
                        FairBidLoadParams(
                            placementId,
                            verbose,
                            consent,
                            auctionId,
                            isFairBidV2
                        )
                    )
                }
            }
        }
    }
}
