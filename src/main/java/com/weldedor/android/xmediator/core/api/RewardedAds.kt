package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier

/**
 * Facade over rewardedAds. Show failures are logged and sent to listeners here; a successful show
 * raises no event from this class.
 */
class RewardedAds internal constructor(
    private val eventNotifier: FullscreenEventNotifier<Listener>,
    private val rewardedAds: FullscreenAds<Rewarded>
) {

    /**
     * Register a listener to observe this rewarded ads events.
     */
    fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.rewardedAds) { "Called #addListener: $listener" }
        eventNotifier.addListener(listener)
    }

    /**
     * Unregister the given listener from observing this rewarded ads events.
     */
    fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.rewardedAds) { "Called #removeListener: $listener" }
        eventNotifier.removeListener(listener)
    }

    /**
     * Load a new rewarded ad for the given [placementId].
     */
    fun load(placementId: String) {
        XMediatorLogger.info(Category.rewardedAds) { "Load ad with placementId $placementId" }
        rewardedAds.load(placementId)
    }

    /**
     * Whether there is a rewarded ready to show for the given [placementId].
     */
    fun isReady(placementId: String): Boolean {
        XMediatorLogger.info(Category.rewardedAds) { "Is rewarded ready for placementId $placementId" }
        return rewardedAds.isReady(placementId)
    }

    /**
     * Whether there is any rewarded ready to show.
     */
    fun isReady(): Boolean {
        XMediatorLogger.info(Category.rewardedAds) { "Is any rewarded ready" }
        return rewardedAds.isReady()
    }

    /**
     * Use this method to show a rewarded ready to show for the given [placementId].
     * If it can't be shown, the error is logged and listeners are notified through onFailedToShow.
     */
    fun show(placementId: String, activity: Activity) {
        XMediatorLogger.info(Category.rewardedAds) { "Show rewarded for placementId $placementId" }
        // Only the Error branch acts. Success is ignored because any later events for that ad do
        // not come from this method.
        when (val result = rewardedAds.show(placementId, activity)) {
            is Either.Error -> {
                val error = result.error
                logShowError(placementId, error)
                // The log entry is written before listeners are called, so it precedes anything
                // they log in onFailedToShow.
                eventNotifier.onFailedToShow(placementId, error)
            }
            is Either.Success -> Unit
        }
    }

    /**
     * Use this method to show any rewarded ready to show.
     *
     * If it can't be shown, the error is logged and listeners are notified through onFailedToShow
     * with an empty placementId.
     */
    fun show(activity: Activity) {
        XMediatorLogger.info(Category.rewardedAds) { "Show any rewarded" }
        when (val result = rewardedAds.show(activity)) {
            is Either.Error -> {
                val error = result.error
                // With no placement chosen, both the log and the listeners receive NO_PLACEMENT_ID
                // as the placementId.
                logShowError(NO_PLACEMENT_ID, error)
                eventNotifier.onFailedToShow(NO_PLACEMENT_ID, error)
            }
            is Either.Success -> Unit
        }
    }

    /**
     * Loading is logged at info level. NotRequested and every other error are logged at warning
     * level.
     */
    private fun logShowError(placementId: String, showError: ShowError) {
        when (showError) {
            ShowError.NotRequested -> XMediatorLogger.warning(Category.rewardedAds) { "Show error for placementId $placementId: $showError" }
            ShowError.Loading -> XMediatorLogger.info(Category.rewardedAds) { "Show error for placementId $placementId: $showError" }
            else -> XMediatorLogger.warning(Category.rewardedAds) { "Show error for placementId $placementId: $showError" }
        }
    }

    private companion object {
        private const val NO_PLACEMENT_ID = ""
    }

    /**
     * Adds onEarnedReward on top of the shared fullscreen callbacks.
     */
    interface Listener : FullscreenListener {

        /**
         * It will get trigger when the user watched the rewarded ad for the [placementId] till the end and is entitled
         * to receive a reward.
         */
        fun onEarnedReward(placementId: String)
    }
}
