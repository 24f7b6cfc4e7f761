/*
 * Bundles consent information, platform consent, economic area and automation result. Every field
 * has a default, so a no-argument call gives an empty bundle.
 */
package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.cmp.CMPAutomationResult

data class CMPEnrichedConsent(
    val consentInformation: ConsentInformation = ConsentInformation(),
    val cmpConsent: CMPConsent = CMPConsent.empty(),
    val economicArea: EconomicArea? = null,
    val cmpAutomationResult: CMPAutomationResult? = null,
)
