package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

// Detaches the listener and destroys the loadable on the main thread.
internal class AdapterLoaderAwaitLoadClosure2x4(private val loadable: Loadable, private val loader: AdapterLoader) :
    (Throwable?) -> Unit {
    /**
     * The cause e is ignored, so the same cleanup runs whatever ended the wait.
     */
    override fun invoke(e: Throwable?) {
        loadable.loadListener = null
        loader.runOnMainThread { loadable.destroy() }
    }
}
