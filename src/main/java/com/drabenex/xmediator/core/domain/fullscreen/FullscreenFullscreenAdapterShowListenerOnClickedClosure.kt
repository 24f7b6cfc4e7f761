/*
 * Builds, only when invoked, the onClicked log line tagged with the loaded waterfall's lifecycle
 * id.
 */
package com.drabenex.xmediator.core.domain.fullscreen

internal class FullscreenFullscreenAdapterShowListenerOnClickedClosure(private val listener: Fullscreen.FullscreenAdapterShowListener) : () -> String {
    override fun invoke() = "(lid:${listener.waterfallLoaded.loadResult.lifecycleId}) Received showListener#onClicked"
}
