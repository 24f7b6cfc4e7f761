/*
 * Lazily builds the log line that announces a waterfall start.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall

internal class ResolveWaterfallInitResolveWaterfallLogsClosure(private val waterfall: Waterfall, private val resolver: ResolveWaterfall) : () -> String {
    /**
     * The fast clause appears only when fastImpressionInstances is non-null. For example, 3
     * instances and a null list end with "with 3 instances".
     */
    override fun invoke() = "(lid:${waterfall.lifecycleId}) (${resolver.uuid}) Starting waterfall ${waterfall.id} with ${waterfall.instances.size} instances${waterfall.fastImpressionInstances?.let { " and ${it.size} fast instances" }.orEmpty()}"
}
