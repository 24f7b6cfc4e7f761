/*
 * Parses a Google ad load request from the params map. It refuses with InvalidConfiguration when
 * adunit_id is missing, not a String, or blank; every other field has a fallback.
 */
package com.drabenex.xmediator.mediation.google_ads.domain.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class GoogleLoadParams(
    val adunitId: String,
    val isTest: Boolean,
    val customTargeting: Map<String, String>?,
    val auctionId: String?,
    val adString: String?,
    val adStringUrl: String?,
    val consent: Consent,
    val mediationName: String,
    val blockDescendantsFocusability: Boolean,
) {
    companion object {
        fun createFrom(params: Map<String, Any>): Either<AdapterLoadError, GoogleLoadParams> {
            val adunitId = params["adunit_id"] as? String
            if (adunitId.isNullOrBlank()) return error(AdapterLoadError.InvalidConfiguration)
            // custom_targeting accepts a map of any types and turns each key and value into text,
            // so {"age": 30} becomes {"age": "30"}, while a non-map leaves it null. auctionId,
            // adString and adStringUrl are always null from this path.
            return success(
                GoogleLoadParams(
                    adunitId = adunitId,
                    isTest = params["test"].toString().toBoolean(),
                    customTargeting = (params["custom_targeting"] as? Map<*, *>)
                        ?.entries?.associate { (key, value) -> key.toString() to value.toString() },
                    auctionId = null,
                    adString = null,
                    adStringUrl = null,
                    consent = Consent.createFrom(params),
                    mediationName = params["mediation_name"] as? String ?: "XMediator",
                    blockDescendantsFocusability = params["block_descendants_focusability"].toString().toBoolean(),
                )
            )
        }
    }
}
