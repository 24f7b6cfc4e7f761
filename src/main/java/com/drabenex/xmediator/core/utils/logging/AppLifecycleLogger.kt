/*
 * Writes an info log under the APP-LIFECYCLE category whenever the whole app process moves to the
 * foreground or background. Nothing is logged until subscribeToLifecycleEvents runs from a
 * coroutine and attaches the observer.
 */
package com.drabenex.xmediator.core.utils.logging

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AppLifecycleLogger {

    private val logCategory = Category("APP-LIFECYCLE")
    private val Category.Companion.appLifecycle: Category get() = logCategory

    /**
     * Switches to the main dispatcher because the lifecycle registry requires observers to be
     * added on the main thread.
     */
    suspend fun subscribeToLifecycleEvents() = withContext(Dispatchers.Main) {
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
    }

    private val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onForeground() {
            XMediatorLogger.info(category = Category.appLifecycle) { "App is now in foreground" }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onBackground() {
            XMediatorLogger.info(category = Category.appLifecycle) { "App sent to background" }
        }
    }
}
