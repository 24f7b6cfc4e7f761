/*
 * Creates an in-memory consent information repository with no dependencies; each call yields a
 * separate instance.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.consent.InMemoryConsentInformationRepository

internal object DIComponentConsentRepositoryClosure2 : () -> InMemoryConsentInformationRepository {
    override fun invoke(): InMemoryConsentInformationRepository {
        return InMemoryConsentInformationRepository()
    }
}
