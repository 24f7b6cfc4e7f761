/*
 * Adapts a flow of stored preferences into a flow of the repository's child-directed flag,
 * emitting one value for each upstream emission.
 */
package com.drabenex.xmediator.core.domain.consent

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the stored preferences to the persisted child-directed flag.
 */
class InMemoryConsentInformationRepositoryGetInlinedMapClosure2(
    private val source: Flow<Preferences>
) : Flow<Boolean?> {

    override suspend fun collect(collector: FlowCollector<Boolean?>) =
        source.collect(
            object : FlowCollector<Preferences> {
                // Emits null when the key has never been written, so collectors must treat null as
                // an unknown value.
                override suspend fun emit(value: Preferences) =
                    collector.emit(
                        value[InMemoryConsentInformationRepository.KEY_IS_CHILD_DIRECTED]
                    )
            }
        )
}
