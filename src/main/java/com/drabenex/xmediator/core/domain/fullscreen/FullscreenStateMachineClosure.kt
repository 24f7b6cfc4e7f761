/*
 * Defers calling notifyLoadErrorAlreadyUsed on the held Fullscreen until this callback is invoked.
 */
package com.drabenex.xmediator.core.domain.fullscreen

// Bound reference to Fullscreen::notifyLoadErrorAlreadyUsed
internal class FullscreenStateMachineClosure(private val fullscreen: Fullscreen) : () -> Unit {
    override fun invoke() = fullscreen.notifyLoadErrorAlreadyUsed()
}
