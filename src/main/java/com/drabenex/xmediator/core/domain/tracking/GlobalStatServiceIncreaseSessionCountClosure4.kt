/*
 * Copies the service's current session count into the mutable preferences under the shared session
 * count key, replacing any earlier value.
 */
package com.drabenex.xmediator.core.domain.tracking

import androidx.datastore.preferences.core.MutablePreferences

internal class GlobalStatServiceIncreaseSessionCountClosure4(private val service: GlobalStatService) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[GlobalStatService.SESSION_COUNT_KEY] = service.sessionCount
    }

}
