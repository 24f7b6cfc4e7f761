/*
 * Exposes runOnMainThread as a function value taking a block.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

internal object AdapterLoaderClosure : (() -> Unit) -> Unit {
    override fun invoke(block: () -> Unit) {
        runOnMainThread(block)
    }
}
