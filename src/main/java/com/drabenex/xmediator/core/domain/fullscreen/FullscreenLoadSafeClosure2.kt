/*
 * Formats an unexpected load failure as one log line, using the current state's class name and the
 * throwable.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import com.drabenex.xmediator.core.infrastructure.errortracking.common.toSingleLineString

internal class FullscreenLoadSafeClosure2(private val fullscreen: Fullscreen, private val e: Throwable) : () -> String {
    override fun invoke(): String {
        val state = fullscreen.stateMachine.state.javaClass.simpleName
        // A null message is rendered as the text null.
        val message = e.message
        val stackTrace = e.stackTrace.toSingleLineString()
        return "Unexpected fail to load: state = $state, Error message = $message, Error stackTrace: $stackTrace "
    }
}
