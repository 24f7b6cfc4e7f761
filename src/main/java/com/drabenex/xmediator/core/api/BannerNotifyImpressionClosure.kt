/*
 * Builds the impression log line, reading the network name from the stored load result only when
 * the closure is invoked.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.utils.networkName

internal class BannerNotifyImpressionClosure(private val loadResult: InternalLoadResult) : () -> String {
    override fun invoke() = "Banner Impression - Network: ${loadResult.networkName}"
}
