/*
 * A suspend edit block for mutable preferences that always stores true under the repository's
 * child-directed key.
 */
package com.drabenex.xmediator.core.domain.consent

import androidx.datastore.preferences.core.MutablePreferences

internal class InMemoryConsentInformationRepositoryPersistIsChildDirectedClosure2x1 :
    suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[InMemoryConsentInformationRepository.KEY_IS_CHILD_DIRECTED] = true
    }
}
