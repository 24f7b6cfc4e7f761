/*
 * Wraps the timestamp at which a pacing window ends.
 */
package com.drabenex.xmediator.core.infrastructure.api.networking

@JvmInline
internal value class Pacing(
    val endTimestamp: Long,
) {
    /**
     * The comparison is strict, so at now == endTimestamp the window is over.
     */
    fun isActive(now: Long): Boolean {
        return now < endTimestamp
    }
}
