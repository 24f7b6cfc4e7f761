/*
 * Gives interstitial adapters a common shell in which load, show and destroy wrap the subclass
 * hooks onLoad, onShowed and onDestroy. destroy reaches onDestroy only after load has run, and
 * first hands the adapter to the leak detector. show reports any exception from onShowed to the
 * show listener as a ShowFailed error.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.short
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

abstract class InterstitialAdapter : Loadable,
    Showable {
    // Set once load() was called; destroy() only tears down adapters that were loaded
    private val loaded = AtomicBoolean(false)
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * The flag is set before onLoad runs, so destroy still calls onDestroy if onLoad throws.
     */
    override fun load() {
        loaded.set(true)
        onLoad()
    }

    override fun show(activity: Activity) {
        try {
            onShowed(activity)
        } catch (e: Exception) {
            // The exception is not rethrown, and with no showListener the failure is only logged.
            logWarning { "Show exception: ${e.message}" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    errorName = "show_exception"
                )
            )
        }
    }

    abstract fun isReady(): Boolean

    override fun destroy() {
        if (loaded.get()) {
            LeakDetectorDefault.watch(this, "InterstitialAdapter received destroy()")
            onDestroy()
        }
    }

    protected abstract fun onLoad()
    protected abstract fun onShowed(activity: Activity): Unit
    protected abstract fun onDestroy()

    /**
     * A short random id tags this instance's warnings so they can be told apart in the log.
     */
    private val uuid = UUID.randomUUID().short()
    private fun logWarning(message: () -> String) {
        XMediatorLogger.warning {
            "(InterstitialAdapter: $uuid) ${message()}"
        }
    }
}
