/*
 * Builds the consent payload sent as JSON by merging two sources held in an enriched consent: the
 * user's consent flags and the CMP's strings. Every field defaults to null, so a default instance
 * carries no consent data.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.google.gson.annotations.SerializedName

internal class ConsentInformationDto(
    @SerializedName("has_user_consent") val hasUserConsent: Boolean? = null,
    @SerializedName("do_not_sell") val doNotSell: Boolean? = null,
    @SerializedName("gdpr_applies") val gdprApplies: Int? = null,
    @SerializedName("consent_string") val consentString: String? = null,
    @SerializedName("us_privacy_string") val usPrivacyString: String? = null,
    @SerializedName("is_child_directed") val isChildDirected: Boolean? = null,
    @SerializedName("additional_consent_string") val additionalConsentString: String? = null
) {
    companion object {
        /**
         * User consent, do-not-sell and child-directed come from consentInformation; gdprApplies
         * stays an Int, and tcString and acString are written under consent_string and
         * additional_consent_string.
         */
        fun from(cmpEnrichedConsent: CMPEnrichedConsent) = ConsentInformationDto(
            hasUserConsent = cmpEnrichedConsent.consentInformation.hasUserConsent,
            doNotSell = cmpEnrichedConsent.consentInformation.doNotSell,
            gdprApplies = cmpEnrichedConsent.cmpConsent.gdprApplies,
            consentString = cmpEnrichedConsent.cmpConsent.tcString,
            usPrivacyString = cmpEnrichedConsent.cmpConsent.usPrivacyString,
            isChildDirected = cmpEnrichedConsent.consentInformation.isChildDirected,
            additionalConsentString = cmpEnrichedConsent.cmpConsent.acString
        )
    }
}
