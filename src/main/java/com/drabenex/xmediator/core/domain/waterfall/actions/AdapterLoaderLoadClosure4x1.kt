/*
 * Returns the constant text "Loading" each time it is invoked.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

internal object AdapterLoaderLoadClosure4x1 : () -> String {
    override fun invoke() = "Loading"
}
