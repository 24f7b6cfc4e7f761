/*
 * Holds the privacy signals shown by the debugging suite: whether GDPR applies, the tc, ac and US
 * privacy strings, and consent information. notAvailable() builds the placeholder with every
 * signal null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

import com.drabenex.xmediator.core.api.entities.ConsentInformation

internal data class Consent(
    val gdprApplies: Int?,
    val tcString: String?,
    val acString: String?,
    val usPrivacyString: String?,
    val consentInformation: ConsentInformation
) {
    companion object {
        fun notAvailable() =
            Consent(
                gdprApplies = null,
                tcString = null,
                acString = null,
                usPrivacyString = null,
                consentInformation = ConsentInformation(null, null, null)
            )
    }
}
