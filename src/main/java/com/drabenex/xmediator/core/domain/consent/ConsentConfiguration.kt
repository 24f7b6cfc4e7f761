/*
 * Picks the consent flags that configuration needs out of an enriched consent bundle.
 */
package com.drabenex.xmediator.core.domain.consent

class ConsentConfiguration private constructor(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val economicArea: EconomicArea?,
    val isChildDirected: Boolean? = null
) {
    companion object {
        /**
         * The private constructor makes this the only way to build one; cmpConsent and
         * cmpAutomationResult are not carried over.
         */
        fun from(cmpEnrichedConsent: CMPEnrichedConsent) = ConsentConfiguration(
            hasUserConsent = cmpEnrichedConsent.consentInformation.hasUserConsent,
            doNotSell = cmpEnrichedConsent.consentInformation.doNotSell,
            economicArea = cmpEnrichedConsent.economicArea,
            isChildDirected = cmpEnrichedConsent.consentInformation.isChildDirected
        )

    }
}
