/*
 * Suspend function object that destroys its adapter loader when invoked; the scope argument is not
 * used.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import kotlinx.coroutines.CoroutineScope

internal class WaterfallInstanceResolverV2LoadInstanceClosure3x1x1(
    private val adapterLoader: AdapterLoader
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        adapterLoader.destroy()
    }
}
