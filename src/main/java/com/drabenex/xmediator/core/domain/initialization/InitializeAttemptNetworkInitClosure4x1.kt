/*
 * Formats a pre-initialization message that names a network result and the milliseconds elapsed
 * since initTime.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.NetworkInitResult

internal class InitializeAttemptNetworkInitClosure4x1(
    private val result: NetworkInitResult,
    private val initialize: Initialize,
    private val initTime: Long,
) : () -> String {
    override fun invoke(): String {
        // The clock is read only when invoked, so now 1500 with initTime 1200 gives 300 ms.
        val nowInMilliseconds = initialize.timeProvider.nowInMilliseconds()
        return "Pre-initializing network: ${result.name} -> ${nowInMilliseconds - initTime} ms"
    }
}
