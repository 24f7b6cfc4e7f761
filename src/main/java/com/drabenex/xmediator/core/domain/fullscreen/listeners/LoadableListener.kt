/*
 * Reports a load outcome: success with an optional creative id, or failure with an adapter error.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

interface LoadableListener {
    fun onLoaded(creativeId: String? = null)
    fun onFailedToLoad(adapterLoadError: AdapterLoadError)
}
