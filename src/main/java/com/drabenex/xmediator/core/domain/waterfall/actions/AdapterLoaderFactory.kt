/*
 * Builds an AdapterLoader for one ad type, choosing a loadable factory from the ad type and
 * passing the stored id, application, weak activity reference, dispatchers and wrapper provider
 * through unchanged.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.lang.ref.WeakReference

internal class AdapterLoaderFactory(
    private val uuid: String,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity>,
    private val adType: AdType,
    private val bannerSize: Banner.Size?,
    private val dispatchers: CoroutineDispatchers,
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider
) {

    fun createAdapterLoader(): AdapterLoader {
        // As an expression, this when must cover every AdType, so a new ad type needs its own
        // branch here.
        val loadableFactory: LoadableFactory = when (adType) {
            AdType.BANNER -> {
                BannerLoadableFactory(
                    bannerSize ?: error("Banner size should not be null")
                )
            }
            AdType.INTERSTITIAL -> InterstitialLoadableFactory()
            AdType.REWARDED -> RewardedLoadableFactory()
        }
        // The time provider is read from DIComponent on each call rather than taken from the
        // constructor.
        return AdapterLoader(
            uuid = uuid,
            cachingMediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
            dispatchers = dispatchers,
            application = application,
            activityWeakReference = activityWeakReference,
            loadableFactory = loadableFactory,
            timeProvider = DIComponent.timeMeasurementTimeProvider
        )
    }
}
