/*
 * Turns the process lifecycle into a cold flow of foreground and background values. Each collector
 * registers its own lifecycle observer and gets the current visibility straight away. After that
 * it gets a value on every resume and pause, and the observer is removed when collection ends.
 * distinctUntilChanged drops repeats, such as a first event that matches the initial value.
 */
package com.drabenex.xmediator.core.domain.banner

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

open class AppVisibilityState(
    processLifecycle: LifecycleOwner = ProcessLifecycleOwner.get()
) {
    val appVisibilityFlow: Flow<AppVisibility> = callbackFlow<AppVisibility> {

        val callback = object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                trySendBlocking(AppVisibility.Foreground)
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                trySendBlocking(AppVisibility.Background)
            }
        }

        processLifecycle.lifecycle.addObserver(callback)

        // Send the current state
        trySendBlocking(processLifecycle.getAppVisibility())

        awaitClose {
            processLifecycle.lifecycle.removeObserver(callback)
        }
    }.distinctUntilChanged()

    /**
     * RESUMED is the highest lifecycle state, so a process that is started but paused reports
     * Background.
     */
    private fun LifecycleOwner.getAppVisibility() =
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) AppVisibility.Foreground else AppVisibility.Background
}
