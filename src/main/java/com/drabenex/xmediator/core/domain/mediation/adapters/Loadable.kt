/*
 * Something a network can load and destroy, reporting load results to its LoadableListener.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

interface Loadable {
    var loadListener: LoadableListener?
    fun load()
    fun destroy()
}
