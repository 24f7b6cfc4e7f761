/*
 * Suspend function object that, when run in a coroutine scope, asks the adapter loader to load one
 * waterfall adapter configuration, with the resolver passed as the listener.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

import kotlinx.coroutines.CoroutineScope

internal class WaterfallInstanceResolverV2LoadInstanceClosure2(
    private val adapterLoader: AdapterLoader,
    private val waterfallAdapterConfiguration: WaterfallAdapterConfiguration,
    private val resolver: WaterfallInstanceResolverV2
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        adapterLoader.loadWithListener(waterfallAdapterConfiguration, resolver)
    }
}
