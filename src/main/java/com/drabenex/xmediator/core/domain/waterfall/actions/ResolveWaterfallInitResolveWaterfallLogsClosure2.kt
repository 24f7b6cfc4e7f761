/*
 * Lazily builds a log line naming each waterfall instance in list order. For example, names a and
 * b print "[ a, b ]".
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall

internal class ResolveWaterfallInitResolveWaterfallLogsClosure2(private val waterfall: Waterfall, private val resolver: ResolveWaterfall) : () -> String {
    override fun invoke() = "(lid:${waterfall.lifecycleId}) (${resolver.uuid}) Waterfall instances [ ${waterfall.instances.joinToString(", ") { it.name }} ]"
}
