/*
 * Samples a Viewable's visibility at a fixed interval and reports one ImpressionResult once the
 * banner has stayed in a single state long enough. startTracking stores the viewable, config and
 * callback, then launches two jobs: one pauses or resumes ticking as the app moves between
 * background and foreground, the other calls tick every config.interval. Each tick re-reads
 * visibility, restarts an ElapsedTime countdown when the state changes, advances it, and fires the
 * callback once it completes. Firing or finishTracking cancels both jobs.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Tracks how much time a [BannerView] is visible and calls the appropriate callback accordingly
 *
 * An impression occurs when:
 * * The [BannerView] is visible for the time specified in [ViewabilityConfiguration.time]
 * * The [BannerView] is obstructed for  the time specified in [ViewabilityConfiguration.viewErrorThreshold]
 */
internal class ImpressionTracker(
    private val coroutineScope: CoroutineScope,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val taskName: String,
    private val uuid: String,
    private val appVisibilityState: AppVisibilityState = AppVisibilityState()
) {

    private var visibility: BannerVisibility = BannerVisibility.Hidden
    private var callback: ((ImpressionResult) -> Unit)? = null
    private var viewable: Viewable? = null
    private var config: ViewabilityConfiguration? = null
    private var job: Job? = null
    private var appJob: Job? = null
    private var elapsedTime: ElapsedTime? = null
    /**
     * Becomes false on the first visibility change away from Hidden, and finishTracking reports
     * NotEnoughViewingTime only after that.
     */
    private var neverShown = true

    /**
     * Atomic because the main-dispatcher job writes it while the computation loop reads it.
     */
    internal val paused = AtomicBoolean(false)

    /**
     * Start tracking [viewable] using [config]
     *
     * The tracking will run every [ViewabilityConfiguration.interval] and will
     * invoke [callback] if an impression occurs.
     */
    internal fun startTracking(
        viewable: Viewable,
        config: ViewabilityConfiguration,
        callback: (ImpressionResult) -> Unit
    ) {
        log { "startTracking [config=$config]" }
        this.viewable = viewable
        this.config = config
        this.callback = callback

        // Collected on the main dispatcher; AppVisibility values other than Foreground and
        // Background are ignored.
        appJob = coroutineScope.launch(coroutineDispatchers.main) {
            appVisibilityState.appVisibilityFlow
                .onEach {
                    when (it) {
                        AppVisibility.Foreground -> resume()
                        AppVisibility.Background -> pause()
                        else -> {}
                    }
                }
                .collect()
        }

        this.job = coroutineScope.launch(coroutineDispatchers.computation) {
            while (isActive) {
                delay(config.interval)
                // The loop keeps running while paused and only skips ticks.
                if (paused.get().not()) {
                    tick()
                }
            }
        }
    }

    internal fun tick() {
        updateVisibility()
        // Increase runs after updateVisibility, so on a tick that changes state it applies to the
        // newly created ElapsedTime.
        elapsedTime?.increase()
        fireImpressionIfNeeded()
    }

    private fun updateVisibility() {
        // checkNotNull throws IllegalStateException if config was never set by startTracking; a
        // null viewable yields null and leaves the state unchanged.
        val newVisibility = viewable?.visibilityFor(checkNotNull(config).minVisibleArea)
        // Only a change replaces the countdown, so a banner that stays Visible keeps accumulating
        // time across ticks.
        if (newVisibility != null && newVisibility != visibility) {
            visibility = newVisibility
            neverShown = false
            setElapsedTime()
        }
    }

    private fun fireImpressionIfNeeded() {
        if (elapsedTime?.completed() == true) {
            log { "Triggering impression callback()" }
            callback?.invoke(getResultFromVisibility())
            // Invalidate nulls job, so a later finishTracking does not also report
            // NotEnoughViewingTime.
            invalidate()
        }
    }

    private fun setElapsedTime() {
        // Visible counts toward config.time and Obstructed toward viewErrorThreshold; Hidden
        // clears the countdown, so nothing can fire.
        elapsedTime = when (visibility) {
            BannerVisibility.Visible -> {
                ElapsedTime(checkNotNull(config).time, checkNotNull(config).interval)
            }
            BannerVisibility.Obstructed -> {
                ElapsedTime(checkNotNull(config).viewErrorThreshold, checkNotNull(config).interval)
            }
            BannerVisibility.Hidden -> null
        }
    }

    private fun getResultFromVisibility(): ImpressionResult {
        // Sampled again instead of reusing the cached state, so any result other than Visible,
        // Hidden included, yields Obstructed.
        val realVisibility = viewable?.visibilityFor(checkNotNull(config).minVisibleArea)
        return if (realVisibility == BannerVisibility.Visible) {
            ImpressionResult.Success
        } else {
            XMediatorLogger.debug(Category.banner) { "(${uuid}) $taskName: Obstructed by ${(viewable as? BannerView)?.obstructingViewInfo}" }
            ImpressionResult.Error.Obstructed
        }
    }

    internal fun pause() {
        log { "pause()" }
        paused.set(true)
        // Resume only clears the flag, while pause also resets the current countdown.
        elapsedTime?.reset()
    }

    internal fun resume() {
        log { "resume()" }
        paused.set(false)
    }

    internal fun finishTracking() {
        // A non-null job means tracking is still running; if the banner never left Hidden, nothing
        // is reported.
        if (!neverShown && job != null) {
            callback?.invoke(ImpressionResult.Error.NotEnoughViewingTime)
        }
        invalidate()
    }

    private fun invalidate() {
        elapsedTime?.reset()
        job?.cancel()
        job = null
        appJob?.cancel()
        appJob = null
    }

    private fun log(message: () -> String) {
        XMediatorLogger.debug(Category.banner) { "(${uuid}) $taskName: ${message()}" }
    }
}
