/*
 * Forwards each preferences snapshot downstream as its stored session count, emitting null when no
 * count is stored.
 */
package com.drabenex.xmediator.core.domain.tracking

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class SessionCountCollector(
    private val collector: FlowCollector<Int?>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[GlobalStatService.SESSION_COUNT_KEY])
    }

}
