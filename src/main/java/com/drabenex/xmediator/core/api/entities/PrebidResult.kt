/*
 * Describes one bidder's prebid outcome with bidder name, bid id, latency and extras, plus a
 * nullable eCPM on success or an instance error on failure.
 */
package com.drabenex.xmediator.core.api.entities

import kotlin.time.Duration

sealed class PrebidResult {
    abstract val bidderName: String
    abstract val bidId: String

    /**
     * The suppression lets JvmName sit on this abstract property and its overrides, so Java
     * callers use getLatencyInMillis.
     */
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("getLatencyInMillis")
    abstract val latency: Duration
    abstract val extras: Map<String, Any>

    /**
     * bidEcpm may be null even though the bid succeeded.
     */
    data class SuccessResult(
        override val bidderName: String,
        override val bidId: String,
        @Suppress("INAPPLICABLE_JVM_NAME")
        @get:JvmName("getLatencyInMillis")
        override val latency: Duration,
        override val extras: Map<String, Any>,
        val bidEcpm: Float?
    ) : PrebidResult()

    data class FailureResult(
        override val bidderName: String,
        override val bidId: String,
        @Suppress("INAPPLICABLE_JVM_NAME")
        @get:JvmName("getLatencyInMillis")
        override val latency: Duration,
        override val extras: Map<String, Any>,
        val error: InstanceError
    ) : PrebidResult()
}
