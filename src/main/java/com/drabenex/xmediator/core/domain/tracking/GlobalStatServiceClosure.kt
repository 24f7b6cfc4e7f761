package com.drabenex.xmediator.core.domain.tracking

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the stored preferences to the value kept under the last activity time key.
internal class GlobalStatServiceClosure(
    private val upstream: Flow<Preferences>,
    private val key: Preferences.Key<Long>
) : Flow<Long?> {

    /**
     * Each upstream Preferences emission yields one value, null when this key has never been
     * written.
     */
    override suspend fun collect(collector: FlowCollector<Long?>) {
        upstream.collect(LastActivityTimeCollector(collector, key))
    }

}
