/*
 * Parses the Prebid Mobile settings from the network params map into an immutable value, falling
 * back to a 6000 banner timeout and leaving consent flags null when absent.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.entities

import com.drabenex.xmediator.core.domain.consent.KEY_DO_NOT_SELL
import com.drabenex.xmediator.core.domain.consent.KEY_HAS_USER_CONSENT
import com.drabenex.xmediator.core.domain.consent.KEY_IS_CHILD_DIRECTED

private const val DEFAULT_BANNER_TIMEOUT = 6000

internal data class PbmInitParams(
    val bannerTimeout: Int,
    val debug: Boolean,
    val consent: Consent,
    val isFixBannerTimeoutDisabled: Boolean,
) {
    /**
     * Each flag is null when the param is missing or is not a real Boolean.
     */
    data class Consent(
        val hasUserConsent: Boolean?,
        val doNotSell: Boolean?,
        val isChildDirected: Boolean?,
    )

    companion object {
        /**
         * The timeout goes through text and then Double, so 6500, "6500.0" and "6500.9" all give
         * 6500, because toInt truncates; a missing or non-numeric value gives 6000. A missing
         * debug becomes the text "null" and so false; only a case-insensitive "true" gives true. A
         * consent given as the string "true" fails the as? Boolean cast and becomes null.
         */
        fun createFrom(params: Map<String, Any>): PbmInitParams = PbmInitParams(
            bannerTimeout = params["banner_timeout"]?.toString()?.toDoubleOrNull()?.toInt() ?: DEFAULT_BANNER_TIMEOUT,
            debug = params["debug"].toString().toBoolean(),
            consent = Consent(
                hasUserConsent = params[KEY_HAS_USER_CONSENT] as? Boolean,
                doNotSell = params[KEY_DO_NOT_SELL] as? Boolean,
                isChildDirected = params[KEY_IS_CHILD_DIRECTED] as? Boolean,
            ),
            // The adapter toggle that leaves Prebid's own renderer unregistered
            isFixBannerTimeoutDisabled = params["adapter_pbm_fix_banner_timeout_disabled"].toString().toBoolean(),
        )
    }
}
