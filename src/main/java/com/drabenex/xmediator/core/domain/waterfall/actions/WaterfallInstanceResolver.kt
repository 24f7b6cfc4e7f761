/*
 * Resolves a waterfall's instances into a WaterfallInstancesResult. resolve can take an earlier
 * result, which is null by default, and stop returns a result without suspending.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall

internal interface WaterfallInstanceResolver {
    suspend fun resolve(
        waterfall: Waterfall,
        instances: List<WaterfallAdapterConfiguration>,
        previousResults: WaterfallInstancesResult? = null
    ): WaterfallInstancesResult

    fun stop(): WaterfallInstancesResult
}
