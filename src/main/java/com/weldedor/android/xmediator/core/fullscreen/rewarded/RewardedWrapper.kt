/*
 * Adapts one Rewarded ad to the FullscreenWrapper interface. Construction installs a listener that
 * sends each ad callback to the auto-loading listener, to the event notifier tagged with the
 * placement id, or to both. Reward grants go only to the notifier. isReady, load, show and destroy
 * call the wrapped ad directly.
 */
package com.weldedor.android.xmediator.core.fullscreen.rewarded

import android.app.Activity
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingFullscreenListener
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.FullscreenWrapper
import com.weldedor.android.xmediator.core.fullscreen.onEarnedReward

internal class RewardedWrapper(
    placementId: String,
    autoLoadingFullscreenListener: AutoLoadingFullscreenListener,
    eventNotifier: FullscreenEventNotifier<RewardedAds.Listener>,
    override val ad: Rewarded,
) : FullscreenWrapper<Rewarded> {

    /**
     * The listener is assigned during construction, so it is in place before any load or show made
     * through this wrapper can produce callbacks.
     */
    init {
        ad.listener = object : Rewarded.Listener {
            // When both receivers get a callback, the auto-loading listener is called first and
            // the event notifier second.
            override fun onLoaded(loadResult: LoadResult) {
                autoLoadingFullscreenListener.onLoaded(loadResult)
                eventNotifier.onLoaded(placementId, loadResult)
            }

            // Load failures reach only the auto-loading listener, which receives neither the error
            // nor the partial result; the event notifier gets no call.
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
                autoLoadingFullscreenListener.onFailedToLoad()
            }

            override fun onFailedToShow(showError: ShowError) {
                autoLoadingFullscreenListener.onFailedToShow()
                eventNotifier.onFailedToShow(placementId, showError)
            }

            override fun onShowed() {
                eventNotifier.onShowed(placementId)
            }

            // Impression data is forwarded on its own, without the placement id.
            override fun onImpression(impressionData: ImpressionData) {
                eventNotifier.onImpression(impressionData)
            }

            override fun onDismissed() {
                autoLoadingFullscreenListener.onDismissed()
                eventNotifier.onDismissed(placementId)
            }

            // onEarnedReward on the notifier is the extension function imported from the
            // fullscreen package. It receives only the placement id, and the auto-loading listener
            // is not told of the reward.
            override fun onEarnedReward() {
                eventNotifier.onEarnedReward(placementId)
            }

            override fun onClicked() {
                eventNotifier.onClicked(placementId)
            }
        }
    }

    override fun isReady(): Boolean {
        return ad.isReady()
    }

    override fun load() {
        ad.load()
    }

    override fun show(activity: Activity) {
        ad.show(activity)
    }

    override fun destroy() {
        ad.destroy()
    }
}
