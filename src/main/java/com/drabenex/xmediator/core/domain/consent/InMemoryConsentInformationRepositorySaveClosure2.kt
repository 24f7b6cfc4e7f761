/*
 * Builds a message embedding the consent information's string form, computed only when the
 * function is invoked.
 */
package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.api.entities.ConsentInformation

internal class InMemoryConsentInformationRepositorySaveClosure2(
    private val consentInformation: ConsentInformation
) : () -> String {
    override fun invoke(): String = "Consent: $consentInformation"
}
