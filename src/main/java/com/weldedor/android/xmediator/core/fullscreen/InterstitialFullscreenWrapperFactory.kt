/*
 * Builds interstitial wrappers for the fullscreen layer. Each create call asks Interstitial.create
 * for an ad, using the current activity and the test and verbose flags from DIComponent, then
 * wraps that ad in an InterstitialWrapper that routes its callbacks to the given auto-loading
 * listener and the shared event notifier.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.Interstitial
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.fullscreen.interstitial.InterstitialWrapper

internal class InterstitialFullscreenWrapperFactory(
    private val eventNotifier: FullscreenEventNotifier<InterstitialAds.Listener>,
) : FullscreenWrapperFactory<Interstitial> {

    override fun create(placementId: String, autoLoadingFullscreenListener: AutoLoadingFullscreenListener): FullscreenWrapper<Interstitial> =
        InterstitialWrapper(placementId, autoLoadingFullscreenListener, eventNotifier, createInterstitial(placementId))

    /**
     * The activity provider must return a non-null activity here; otherwise the !! throws
     * NullPointerException and no wrapper is built.
     */
    private fun createInterstitial(placementId: String): com.drabenex.xmediator.core.api.Interstitial {
        return Interstitial.create(
            DIComponent.activityProvider.provide()!!,
            placementId,
            DIComponent.test,
            DIComponent.verbose,
        )
    }
}
