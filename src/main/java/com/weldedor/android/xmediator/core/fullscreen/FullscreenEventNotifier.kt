/*
 * Fans out fullscreen ad events to every registered listener. Adding, removing and dispatching all
 * run as tasks on one executor. With a single-thread executor, the plain set is therefore read and
 * changed from that thread only, in the order the calls were made.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.FullscreenListener
import java.util.concurrent.Executor

internal class FullscreenEventNotifier<T : FullscreenListener>(
    private val executor: Executor = MainThreadExecutor(),
) {
    /**
     * A Kotlin mutable set keeps insertion order and ignores duplicates, so listeners are notified
     * in registration order and at most once each. It is internal so that extension functions can
     * iterate it.
     */
    internal val listeners: MutableSet<T> = mutableSetOf()

    fun addListener(listener: T) {
        runOnMainThread {
            listeners.add(listener)
        }
    }

    @Suppress("unused")
    fun removeListener(listener: T) {
        runOnMainThread {
            listeners.remove(listener)
        }
    }

    fun onLoaded(placementId: String, loadResult: LoadResult) {
        runOnMainThread {
            for (listener in listeners) {
                listener.onLoaded(placementId, loadResult)
            }
        }
    }

    fun onFailedToShow(placementId: String, showError: ShowError) {
        runOnMainThread {
            for (listener in listeners) {
                listener.onFailedToShow(placementId, showError)
            }
        }
    }

    fun onDismissed(placementId: String) {
        runOnMainThread {
            for (listener in listeners) {
                listener.onDismissed(placementId)
            }
        }
    }

    fun onImpression(impressionData: ImpressionData) {
        runOnMainThread {
            for (listener in listeners) {
                // The placement id is taken from the impression data itself rather than passed in
                // separately.
                listener.onImpression(impressionData.placementId, impressionData)
            }
        }
    }

    fun onClicked(placementId: String) {
        runOnMainThread {
            for (listener in listeners) {
                listener.onClicked(placementId)
            }
        }
    }

    fun onShowed(placementId: String) {
        runOnMainThread {
            for (listener in listeners) {
                listener.onShowed(placementId)
            }
        }
    }

    /**
     * Each call is posted as its own task, so the caller returns before any listener runs.
     */
    internal fun runOnMainThread(runnable: () -> Unit) {
        this.executor.execute {
            runnable()
        }
    }
}
