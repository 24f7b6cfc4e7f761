/*
 * Lazily builds a log line naming the fast impression instances.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall

/**
 * The fast list is passed in separately instead of being read from the waterfall's nullable field,
 * so invoke needs no null check. An empty list prints "[  ]".
 */
internal class ResolveWaterfallInitResolveWaterfallLogsClosure3(
    private val waterfall: Waterfall,
    private val resolver: ResolveWaterfall,
    private val fastImpressionInstances: List<WaterfallAdapterConfiguration>
) : () -> String {
    override fun invoke() = "(lid:${waterfall.lifecycleId}) (${resolver.uuid}) Waterfall fast impression instances [ ${fastImpressionInstances.joinToString(", ") { it.name }} ]"
}
