/*
 * Fires a callback once on a handler after the timeout, by default on the main looper; later run
 * calls are ignored, setCallback swaps what fires, and the callback is cleared after firing.
 */
package com.drabenex.xmediator.core.domain.core

import android.os.Handler
import android.os.Looper

class TimeControlWithTimeoutBlock(
    private val timeout: Duration,
    private val handler: Handler = Handler(Looper.getMainLooper()),
) {

    private var callback: (() -> Unit)? = null
    private var started: Boolean = false

    fun run(onTimeoutCallback: () -> Unit) {
        if (started) return
        started = true
        callback = onTimeoutCallback
        handler.postDelayed({
            callback?.invoke()
            callback = null
        }, timeout.inMilliseconds())
    }

    fun setCallback(onTimeoutCallback: () -> Unit) {
        callback = onTimeoutCallback
    }

}
