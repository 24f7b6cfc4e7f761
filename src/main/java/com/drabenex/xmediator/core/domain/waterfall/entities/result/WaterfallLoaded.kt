/*
 * Holds the loadable and load result of a loaded waterfall. Both can be swapped through update
 * until consume hands out the loadable, notifies the optional listener and freezes later updates.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

internal class WaterfallLoaded(
    mutableLoadable: Loadable,
    mutableLoadResult: InternalLoadResult,
    private val consumedListener: WaterfallConsumedListener? = null
) {
    private var mutableLoadable = mutableLoadable
    val loadResult: InternalLoadResult
        get() = mutableLoadResult

    val loadable: Loadable
        get() = mutableLoadable

    private var mutableLoadResult = mutableLoadResult
    private var consumed = false

    /**
     * Ignored after consume, so the loadable already handed out stays paired with its result.
     */
    internal fun update(adapter: Loadable, loadResult: InternalLoadResult) {
        if (consumed) return
        this.mutableLoadable = adapter
        this.mutableLoadResult = loadResult
    }

    /**
     * The listener fires before the flag is set, and a second consume notifies it again.
     */
    internal fun consume(): Loadable {
        consumedListener?.consumed()
        val loadableCopy = mutableLoadable
        consumed = true
        return loadableCopy
    }
}
