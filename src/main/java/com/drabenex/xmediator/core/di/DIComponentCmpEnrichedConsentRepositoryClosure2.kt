/*
 * Builds the local CMP-enriched consent repository from the application context, the
 * consentRepository as its consent information source, and the consent resolver.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.consent.LocalCMPEnrichedConsentRepository

internal object DIComponentCmpEnrichedConsentRepositoryClosure2 : () -> LocalCMPEnrichedConsentRepository {
    override fun invoke(): LocalCMPEnrichedConsentRepository {
        return LocalCMPEnrichedConsentRepository(
            context = DIComponent.application,
            consentInformationRepository = DIComponent.consentRepository,
            consentResolver = DIComponent.consentResolver
        )
    }
}
