/*
 * Defines the closed set of events a buffer handler takes: a placement to work on, finished buffer
 * results, and a request for a placement's buffer.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.tracking.AdOpportunityTracker
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

internal sealed class BufferEvent {

    data class ReceiveJob(val placement: Placement) : BufferEvent()

    data class ReceiveResults(val adBuffer: AdBuffer) : BufferEvent()

    /**
     * Each request gets a new Job by default, and adBufferResult is the only mutable field; being
     * a data class, its equals and hashCode change once that result is set.
     */
    data class GetAdBuffer(
        val placement: Placement,
        val adOpportunityTracker: AdOpportunityTracker? = null,
        val job: CompletableJob = Job(),
        var adBufferResult: AdBuffer? = null
    ) : BufferEvent()
}
