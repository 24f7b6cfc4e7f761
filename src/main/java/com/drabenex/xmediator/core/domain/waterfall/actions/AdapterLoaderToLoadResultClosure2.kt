/*
 * Returns the constant text "Loaded" each time it is invoked.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

internal object AdapterLoaderToLoadResultClosure2 : () -> String {
    override fun invoke() = "Loaded"
}
