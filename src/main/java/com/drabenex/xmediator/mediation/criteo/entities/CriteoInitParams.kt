/*
 * Validates and parses the Criteo start-up params into a typed value. It returns
 * InvalidConfiguration when the app id is missing, and folds the consent flags in through
 * Consent.createFrom.
 */
package com.drabenex.xmediator.mediation.criteo.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class CriteoInitParams(
    val appId: String,
    val verbose: Boolean,
    val consent: Consent,
    val initDelay: Long?,
    val resetConsent: Boolean,
    // The partner's bid configuration (placement id to slots), present when the client bidding starts the network
    val bidSlots: Map<String, List<BidSlot>>,
) {
    companion object {
        @Suppress("UNCHECKED_CAST")
        fun create(params: Map<String, Any>): Either<AdapterLoadError, CriteoInitParams> {
            val appId = params["app_id"] as? String
            // A null, non-String, empty or whitespace-only app_id fails the whole parse. Every
            // other key has a fallback and never fails.
            if (appId.isNullOrBlank()) return error(AdapterLoadError.InvalidConfiguration)
            // verbose and reset_consent go through toString, so a null entry becomes "null" and
            // then false. init_delay accepts 1500 or "1500.7", both giving 1500, and anything
            // non-numeric gives null.
            return success(
                CriteoInitParams(
                    appId = appId,
                    verbose = params["verbose"].toString().toBoolean(),
                    consent = Consent.createFrom(params),
                    initDelay = params["init_delay"]?.toString()?.toDoubleOrNull()?.toLong(),
                    resetConsent = params["reset_consent"].toString().toBoolean(),
                    bidSlots = params["bid_slots"] as? Map<String, List<BidSlot>> ?: emptyMap(),
                )
            )
        }
    }
}
