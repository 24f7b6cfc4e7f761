/*
 * Produces the onDismissed log line on demand, prefixed with the listener's load-result lifecycle
 * id.
 */
package com.drabenex.xmediator.core.domain.fullscreen

internal class FullscreenFullscreenAdapterShowListenerOnDismissedClosure(private val listener: Fullscreen.FullscreenAdapterShowListener) : () -> String {
    override fun invoke() = "(lid:${listener.waterfallLoaded.loadResult.lifecycleId}) Received showListener#onDismissed"
}
