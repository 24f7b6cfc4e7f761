/*
 * Holds process-wide SDK state and builds the public ad objects. startWith must run first: it
 * creates the activity provider, which pairs the mediation activity with the given activity as
 * fallback, and stores the test and verbose flags. Each provide call builds a new object graph in
 * which one event notifier is passed both to the public ad object and to its wrapper factory. All
 * fullscreen graphs also share the single notifiedEcpmService.
 */
package com.weldedor.android.xmediator.core.di

import android.app.Activity
import com.drabenex.xmediator.core.domain.cmp.CMPProviderFactory
import com.drabenex.xmediator.core.domain.cmp.CMPProviderService
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory
import com.weldedor.android.xmediator.core.domain.context.DefaultActivityProvider
import com.weldedor.android.xmediator.core.domain.context.MediationActivityProvider
import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService
import com.weldedor.android.xmediator.core.domain.context.ToggleableActivityProvider
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingAdFactory
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.InterstitialFullscreenWrapperFactory
import com.weldedor.android.xmediator.core.fullscreen.RewardedFullscreenWrapperFactory

object DIComponent {
    /**
     * Set only by startWith, so reading it earlier throws UninitializedPropertyAccessException;
     * this is why disableDefaultActivity checks isInitialized first.
     */
    internal lateinit var activityProvider: ToggleableActivityProvider

    internal var test: Boolean = false

    internal var verbose: Boolean = false

    /**
     * One instance is shared by every interstitial and rewarded graph built here, so eCPM
     * subscriptions keyed by placement id cover both ad types.
     */
    internal val notifiedEcpmService = NotifiedEcpmService()
    /**
     * Created on the first call to provideCMPProviderService, then reused by each service it
     * returns.
     */
    private val coroutineDispatchers: CoroutineDispatchers by lazy { CoroutineDispatchers() }

    fun startWith(
        activity: Activity,
        test: Boolean,
        verbose: Boolean,
    ) {
        // Calling startWith again replaces the provider, which also brings back a default activity
        // that was removed earlier.
        this.activityProvider =
            ToggleableActivityProvider(
                mediationActivityProvider = MediationActivityProvider(),
                defaultActivityProvider = DefaultActivityProvider(activity = activity)
            )
        this.test = test
        this.verbose = verbose
    }

    /**
     * Removes the default activity, so the activity provider no longer falls back to it.
     * Does nothing if [startWith] has not been called yet.
     */
    fun disableDefaultActivity() {
        if (::activityProvider.isInitialized) {
            activityProvider.removeDefaultActivity()
        }
    }

    fun provideInterstitialAds(): InterstitialAds {
        // A new notifier is made per call, and passing this same instance to the wrapper factory
        // and to InterstitialAds is what links the two.
        val fullscreenEventNotifier = FullscreenEventNotifier<InterstitialAds.Listener>()
        val fullscreenAds =
            FullscreenAds(
                AutoLoadingAdFactory(
                    InterstitialFullscreenWrapperFactory(fullscreenEventNotifier),
                    DIComponent.notifiedEcpmService
                )
            )

        return InterstitialAds(
            fullscreenEventNotifier,
            fullscreenAds
        )
    }

    fun provideRewardedAds(): RewardedAds {
        val fullscreenEventNotifier = FullscreenEventNotifier<RewardedAds.Listener>()
        // Same wiring as provideInterstitialAds, typed for rewarded listeners.
        val fullscreenAds = FullscreenAds(
            AutoLoadingAdFactory(
                RewardedFullscreenWrapperFactory(fullscreenEventNotifier),
                DIComponent.notifiedEcpmService
            )
        )

        return RewardedAds(
            fullscreenEventNotifier,
            fullscreenAds
        )
    }

    fun provideBannerAds(): BannerAds {
        // One notifier is shared by BannerAds and BannerWrapperFactory, as in the fullscreen
        // builders.
        val bannerEventNotifier = BannerEventNotifier()

        return BannerAds(
            bannerEventNotifier,
            BannerWrapperFactory(bannerEventNotifier)
        )
    }

    internal fun provideCMPProviderService(): CMPProviderService {
        // Each call returns a new service, but every service receives the same lazily created
        // dispatchers.
        return CMPProviderService(
            factory = CMPProviderFactory,
            dispatchers = coroutineDispatchers
        )
    }

}
