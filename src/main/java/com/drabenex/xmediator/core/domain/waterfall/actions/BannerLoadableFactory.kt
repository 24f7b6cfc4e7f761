/*
 * Builds a banner Loadable for one waterfall instance. It asks the mediation network wrapper for a
 * banner adapter of the size fixed at construction, passing the instance's params, the application
 * and the weak activity reference. A successful adapter is wrapped in BannerAdapterWrapper.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.states.BannerAdapterWrapper
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

import java.lang.ref.WeakReference

/**
 * The size is fixed for each factory object, so every create call on one object requests the same
 * banner size.
 */
internal class BannerLoadableFactory(private val bannerSize: Banner.Size) : LoadableFactory {
    override suspend fun create(
        mediationNetworkWrapper: MediationNetworkWrapper,
        config: WaterfallAdapterConfiguration,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, Loadable> {
        // The error branch passes the AdapterLoadError through unchanged. Only a success is
        // rewrapped, so callers get the wrapper as a Loadable rather than the adapter value
        // itself.
        return when (val response = mediationNetworkWrapper.createBannerAdapter(
            bannerSize,
            config.params,
            application,
            activityWeakReference
        )) {
            is Either.Error -> {
                error(response.error)
            }
            is Either.Success -> {
                val payload = response.value
                success(BannerAdapterWrapper(payload))
            }
        }
    }
}
