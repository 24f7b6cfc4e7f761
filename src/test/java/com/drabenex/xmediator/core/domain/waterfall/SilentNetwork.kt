/*
 * Reports itself as initialized, succeeds at initialize without doing any work, and hands out an
 * interstitial adapter in which every overridden callback is a no-op.
 */
package com.drabenex.xmediator.core.domain.waterfall

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

/** A network, named by class in a test waterfall, whose interstitial never answers a load: the instance times out. */
class SilentNetwork : MediationNetwork {
    /**
     * Returns Success(true) whatever the params, so the network counts as initialized from the
     * start.
     */
    override suspend fun isInitialized(params: Map<String, Any>, applicationContext: Context) = Either.Success<AdapterLoadError, Boolean>(true)

    override suspend fun initialize(params: Map<String, Any>, applicationContext: Context, activity: WeakReference<Activity>?) =
        Either.Success<AdapterLoadError, Unit>(Unit)

    /**
     * A new adapter object is returned on every call; the params, application and activity
     * reference are all ignored.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> = Either.Success(object : InterstitialAdapter() {
        // isReady stays false and onLoad returns without reporting anything, so no load result
        // ever comes from this adapter.
        override fun isReady() = false
        override fun onLoad() = Unit
        override fun onShowed(activity: Activity) = Unit
        override fun onDestroy() = Unit
    })
}
