/*
 * Builds rewarded wrappers for the fullscreen layer. Each create call asks Rewarded.create for an
 * ad, using the current activity and the test and verbose flags from DIComponent, then wraps that
 * ad in a RewardedWrapper that routes its callbacks to the auto-loading listener and the shared
 * event notifier.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.Rewarded
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.fullscreen.rewarded.RewardedWrapper

internal class RewardedFullscreenWrapperFactory(
    private val eventNotifier: FullscreenEventNotifier<RewardedAds.Listener>,
) : FullscreenWrapperFactory<Rewarded> {

    override fun create(placementId: String, autoLoadingFullscreenListener: AutoLoadingFullscreenListener): FullscreenWrapper<Rewarded> =
        RewardedWrapper(placementId, autoLoadingFullscreenListener, eventNotifier, createRewarded(placementId))

    /**
     * The activity provider must return a non-null activity here; otherwise the !! throws
     * NullPointerException and no wrapper is built.
     */
    private fun createRewarded(placementId: String): com.drabenex.xmediator.core.api.Rewarded {
        return Rewarded.create(
            DIComponent.activityProvider.provide()!!,
            placementId,
            DIComponent.test,
            DIComponent.verbose,
        )
    }
}
