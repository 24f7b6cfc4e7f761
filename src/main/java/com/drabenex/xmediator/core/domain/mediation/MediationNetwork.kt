/*
 * Extends InitializableNetwork with suspend factories for banner, interstitial and rewarded
 * adapters. Each factory has a default body that returns Error(AdapterLoadError.UnsupportedType),
 * so an implementation overrides only the formats it serves. MediationNetworkWrapper reaches these
 * methods after narrowing its network to this type. Before forwarding, it merges consent and
 * adapter toggles into the params map and converts the public banner size into BannerSize.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.Either.Error
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import java.lang.ref.WeakReference

interface MediationNetwork : InitializableNetwork {

    /**
     * The activity is held through a WeakReference, so the adapter may find it already cleared and
     * must check before using it.
     */
    suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> =
        Error(AdapterLoadError.UnsupportedType)

    suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        Error(AdapterLoadError.UnsupportedType)

    suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> =
        Error(AdapterLoadError.UnsupportedType)
}
