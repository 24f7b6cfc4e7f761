/*
 * Parses FairBid consent from the params map. It also stores two process-wide settings in the
 * companion, the consent resolver flag and the TCF vendor id, which later calls leave alone once
 * they are set.
 */
package com.drabenex.xmediator.mediation.fairbid.domain.entities

import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.domain.consent.KEY_DO_NOT_SELL
import com.drabenex.xmediator.core.domain.consent.KEY_ECONOMIC_AREA
import com.drabenex.xmediator.core.domain.consent.KEY_HAS_USER_CONSENT
import com.drabenex.xmediator.core.domain.consent.KEY_IS_CHILD_DIRECTED

private const val TCF_VENDOR_ID_KEY = "tcf_vendor_id"

private const val ADAPTER_CONSENT_RESOLVER_KEY = "adapter_consent_resolver"

data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: EconomicArea?,
    val consentString: String? = null,
) {

    companion object {
        /**
         * Null means not read yet; after the first createFrom it is always true or false, even
         * when the key is absent.
         */
        internal var isConsentResolverEnabled: Boolean? = null
        internal var vendorId: Int? = null

        fun createFrom(params: Map<String, Any>): Consent {
            // Resolver flag and vendor id are taken from the first params that are seen
            if (isConsentResolverEnabled == null) {
                isConsentResolverEnabled = params[ADAPTER_CONSENT_RESOLVER_KEY] as? Boolean ?: false
            }

            // Unlike the flag, a missing or non-numeric id leaves this null, so later calls keep
            // trying until one supplies numeric text such as "42".
            if (vendorId == null) {
                vendorId = (params[TCF_VENDOR_ID_KEY] as? String)?.toIntOrNull()
            }

            // consentString keeps its default null here, and economicArea wraps the entry's text
            // whatever its type.
            return Consent(
                hasUserConsent = params[KEY_HAS_USER_CONSENT] as? Boolean,
                doNotSell = params[KEY_DO_NOT_SELL] as? Boolean,
                isChildDirected = params[KEY_IS_CHILD_DIRECTED] as? Boolean,
                economicArea = params[KEY_ECONOMIC_AREA]?.toString()?.let(::EconomicArea),
            )
        }
    }
}
