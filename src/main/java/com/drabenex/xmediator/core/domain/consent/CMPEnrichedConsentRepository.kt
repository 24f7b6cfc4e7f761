/*
 * Supplies the combined consent bundle through a suspending call.
 */
package com.drabenex.xmediator.core.domain.consent

interface CMPEnrichedConsentRepository {
    suspend fun get():CMPEnrichedConsent
}
