/*
 * Turns a loadable's load callbacks into a resumed coroutine: onLoaded resumes the suspended
 * caller with a success holding the loadable and creative id, and onFailedToLoad resumes it with
 * the load error.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class AdapterLoaderAwaitLoadClosure2x1 internal constructor(
    private val loadable: Loadable,
    private val continuation: CancellableContinuation<Either<AdapterLoadError, Pair<Loadable, String?>>>
) : LoadableListener {

    override fun onLoaded(creativeId: String?) {
        // Detaches this listener before resuming so further callbacks from the loadable stop
        // reaching a continuation that may only resume once.
        loadable.loadListener = null
        continuation.resume(success(loadable to creativeId))
    }

    override fun onFailedToLoad(adapterLoadError: AdapterLoadError) {
        loadable.loadListener = null
        continuation.resume(error(adapterLoadError))
    }
}
