/*
 * Facade over the shared fullscreen ad logic. Load, readiness and show calls are logged and passed
 * to FullscreenAds, either for a given placement id or for any placement when no id is given. When
 * a show result carries an error, the error is logged and reported to listeners as onFailedToShow
 * through the event notifier. Listeners added here receive the fullscreen callbacks through that
 * notifier.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.onError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier

class InterstitialAds internal constructor(
    private val eventNotifier: FullscreenEventNotifier<Listener>,
    private val interstitialAds: FullscreenAds<Interstitial>
) {
    /**
     * NO_PLACEMENT_ID is the id reported in logs and listener callbacks when a show without a
     * placement id fails.
     */
    private companion object {
        @Deprecated("")
        private const val NO_PLACEMENT_ID = ""
    }

    /**
     * Adds no members to FullscreenListener; it gives the notifier a listener type that belongs to
     * this class.
     */
    interface Listener : FullscreenListener

    fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.interstitialAds) { "Called #addListener: $listener" }
        eventNotifier.addListener(listener)
    }

    fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.interstitialAds) { "Called #removeListener: $listener" }
        eventNotifier.removeListener(listener)
    }

    fun load(placementId: String) {
        XMediatorLogger.info(Category.interstitialAds) { "Load ad with placementId $placementId" }
        interstitialAds.load(placementId)
    }

    fun isReady(placementId: String): Boolean {
        XMediatorLogger.info(Category.interstitialAds) { "Is interstitial ready for placementId $placementId" }
        return interstitialAds.isReady(placementId)
    }

    /**
     * Returns true when FullscreenAds reports an interstitial ready for some placement; that class
     * decides which one counts.
     */
    fun isReady(): Boolean {
        XMediatorLogger.info(Category.interstitialAds) { "Is any interstitial ready" }
        return interstitialAds.isReady()
    }

    /**
     * Only the error branch of the show result is handled here: a failure is logged and then
     * passed to listeners with the requested placement id.
     */
    fun show(placementId: String, activity: Activity) {
        XMediatorLogger.info(Category.interstitialAds) { "Show interstitial for placementId $placementId" }
        interstitialAds.show(placementId, activity)
            .onError { showError ->
                logShowError(placementId, showError)
                eventNotifier.onFailedToShow(placementId, showError)
            }
    }

    fun show(activity: Activity) {
        XMediatorLogger.info(Category.interstitialAds) { "Show any interstitial" }
        interstitialAds.show(activity)
            .onError { showError ->
                logShowError(NO_PLACEMENT_ID, showError)
                eventNotifier.onFailedToShow(NO_PLACEMENT_ID, showError)
            }
    }

    /**
     * Loading is logged at info level, while NotRequested and every other error are logged at
     * warning, so the two warning branches differ only in being listed apart.
     */
    private fun logShowError(placementId: String, showError: ShowError) = when (showError) {
        ShowError.NotRequested -> XMediatorLogger.warning(Category.interstitialAds) { "Show error for placementId $placementId: $showError" }
        ShowError.Loading -> XMediatorLogger.info(Category.interstitialAds) { "Show error for placementId $placementId: $showError" }
        else -> XMediatorLogger.warning(Category.interstitialAds) { "Show error for placementId $placementId: $showError" }
    }
}
