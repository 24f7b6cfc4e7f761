/*
 * Wraps a banner adapter so that show events are not lost while no outer listener is attached. On
 * construction it puts its own listener on the wrapped adapter, and each callback becomes a
 * ShowAction. That action is delivered at once if showListener is set, or queued otherwise.
 * Setting showListener replays the queue to the new listener in arrival order. Load, view and the
 * other properties pass straight through, and destroy hands the adapter to the leak detector
 * before destroying it.
 */
package com.drabenex.xmediator.core.domain.banner.states

import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.LeakDetector
import com.drabenex.xmediator.core.domain.mediation.adapters.LeakDetectorDefault
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

internal class BannerAdapterWrapper(
    private val bannerAdapter: BannerAdapter,
    private val leakDetector: LeakDetector = LeakDetectorDefault
) : BannerAdapter {

    /**
     * Show events received while showListener was null, oldest first; only addAction and
     * notifyPreviousEvents touch it.
     */
    private val eventQueue = mutableListOf<ShowAction>()

    init {
        // Runs after eventQueue exists, so any event arriving from here on can be queued.
        bannerAdapter.showListener = showListener()
    }

    override var showListener: AdapterShowListener? = null
        set(value) {
            // Replay happens before the new value is stored; setting null still empties the queue,
            // discarding its events.
            notifyPreviousEvents(value)
            field = value
        }

    private fun showListener() = object : AdapterShowListener {
        override fun onNetworkImpression() = addAction(ShowAction.Impression)
        override fun onFailedToShow(adapterShowError: AdapterShowError) = addAction(ShowAction.FailedToShow(adapterShowError))
        override fun onShowed() = addAction(ShowAction.Showed)
        override fun onClicked() = addAction(ShowAction.Clicked)
        override fun onDismissed() = addAction(ShowAction.Dismissed)
    }

    // An event that comes while no listener is set is queued so that the next listener set receives it.
    private fun addAction(showAction: ShowAction) {
        // let returns Unit, never null, so the elvis branch runs only when no listener is set.
        showListener?.let { it.applyAction(showAction) } ?: eventQueue.add(showAction)
    }

    private fun notifyPreviousEvents(listener: AdapterShowListener?) {
        // Works on a copy, so the queue is already empty while events are being delivered.
        eventQueue
            .cloneAndClear()
            .map { showAction ->
                listener?.let { it.applyAction(showAction) }
            }
    }

    override var loadListener: LoadableListener?
        get() = bannerAdapter.loadListener
        set(value) {
            bannerAdapter.loadListener = value
        }

    override var networkImpressionAware: Boolean
        get() = bannerAdapter.networkImpressionAware
        set(value) {
            bannerAdapter.networkImpressionAware = value
        }

    override var view: View?
        get() = bannerAdapter.view
        set(value) {
            bannerAdapter.view = value
        }

    override fun load() {
        bannerAdapter.load()
    }

    override fun destroy() {
        leakDetector.watch(bannerAdapter, "BannerAdapter received destroy()")
        bannerAdapter.destroy()
    }
}

/**
 * Returns a snapshot of the list, then empties the original.
 */
private fun <E> MutableList<E>.cloneAndClear(): List<E> = toMutableList().also {
    clear()
}

private fun AdapterShowListener.applyAction(showAction: ShowAction) {
    when (showAction) {
        ShowAction.Impression -> onNetworkImpression()
        is ShowAction.FailedToShow -> onFailedToShow(showAction.adapterShowError)
        ShowAction.Showed -> onShowed()
        ShowAction.Clicked -> onClicked()
        ShowAction.Dismissed -> onDismissed()
    }
}
