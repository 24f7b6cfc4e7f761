/*
 * Forwards each preferences snapshot downstream as the value stored under the given key, emitting
 * null when that key is absent.
 */
package com.drabenex.xmediator.core.domain.tracking

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class LastActivityTimeCollector(
    private val collector: FlowCollector<Long?>,
    private val key: Preferences.Key<Long>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[key])
    }

}
