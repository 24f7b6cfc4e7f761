/*
 * Records the outcome for one instance. Unused carries only its information, while attempted
 * results also carry a latency plus either an optional creativeId on success or an InstanceError
 * on failure.
 */
package com.drabenex.xmediator.core.api.entities

import kotlin.time.Duration

sealed class InstanceResult {

    abstract val information: InstanceInformation

    data class Unused(override val information: InstanceInformation) : InstanceResult()

    /**
     * Groups the results that have a latency, so callers can read it without telling Success from
     * Failure.
     */
    sealed class Attempted : InstanceResult() {
        // Exposed to Java under an unmangled getter name
        @Suppress("INAPPLICABLE_JVM_NAME")
        @get:JvmName("getLatencyInMillis")
        abstract val latency: Duration
    }

    data class Success(
        override val information: InstanceInformation,
        @Suppress("INAPPLICABLE_JVM_NAME")
        @get:JvmName("getLatencyInMillis")
        override val latency: Duration,
        val creativeId: String?,
    ) : Attempted()

    data class Failure(
        override val information: InstanceInformation,
        @Suppress("INAPPLICABLE_JVM_NAME")
        @get:JvmName("getLatencyInMillis")
        override val latency: Duration,
        val error: InstanceError,
    ) : Attempted()
}
