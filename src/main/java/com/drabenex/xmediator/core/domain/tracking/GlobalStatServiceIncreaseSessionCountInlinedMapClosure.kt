/*
 * Turns a stream of stored preferences into a stream of session counts by wrapping the downstream
 * collector in a SessionCountCollector.
 */
package com.drabenex.xmediator.core.domain.tracking

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the stored preferences to the stored session count.
internal class GlobalStatServiceIncreaseSessionCountInlinedMapClosure(private val upstream: Flow<Preferences>) : Flow<Int?> {

    override suspend fun collect(collector: FlowCollector<Int?>) {
        // Each collection starts a fresh upstream collection.
        upstream.collect(SessionCountCollector(collector))
    }

}
