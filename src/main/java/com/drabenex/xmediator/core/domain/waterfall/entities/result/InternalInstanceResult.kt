/*
 * Models the per-instance outcome of a waterfall, where every result carries instance information.
 * Success and Failure are Attempted results, which add a latency, while Unused carries only the
 * information.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.InstanceError
import kotlin.time.Duration

sealed class InternalInstanceResult {

    abstract val information: InternalInstanceInformation

    /**
     * Lets callers read the latency without checking whether the attempt succeeded or failed.
     */
    sealed class Attempted : InternalInstanceResult() {
        abstract val latency: Duration
    }

    data class Success(
        override val information: InternalInstanceInformation,
        override val latency: Duration,
        val creativeId: String?
    ) : Attempted()

    data class Failure(
        override val information: InternalInstanceInformation,
        override val latency: Duration,
        val error: InstanceError
    ) : Attempted()

    data class Unused(
        override val information: InternalInstanceInformation,
    ) : InternalInstanceResult()
}
