/*
 * When invoked, it passes the error from the loader's createInitTimeoutError for this
 * configuration to the listener's onTimeout.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

internal class AdapterLoaderLoadWithListenerClosure3(
    private val listener: AdapterResultListener,
    private val loader: AdapterLoader,
    private val config: WaterfallAdapterConfiguration
) : () -> Unit {
    override fun invoke() = listener.onTimeout(loader.createInitTimeoutError(config))
}
