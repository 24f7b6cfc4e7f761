/*
 * Starts resolving a waterfall once given a continuation: with no instances it marks the resolver
 * finished and returns the result at once, otherwise it launches the next load in the resolver's
 * scope.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.utils.SafeContinuation

import kotlinx.coroutines.launch

internal class WaterfallInstanceResolverV2ResolveClosure2(
    private val resolver: WaterfallInstanceResolverV2
) : (SafeContinuation<WaterfallInstancesResult>) -> Unit {
    override fun invoke(continuation: SafeContinuation<WaterfallInstancesResult>) {
        // Stored before branching, so the resolver holds it whichever branch runs.
        resolver.continuation = continuation
        val helper = resolver.waterfallData

        when {
            helper.instances.isEmpty() -> {
                resolver.finished = true
                resolver.returnResult()
            }
            else -> resolver.coroutineScope.launch { resolver.loadNext() }
        }
    }
}
