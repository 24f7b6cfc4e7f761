/*
 * Registers AdView as a mediation network that needs no SDK setup and only builds banner adapters.
 * initialize() just flips an atomic flag, and isInitialized() reports that flag. Banner creation
 * validates the raw params into AdViewLoadParams and returns InvalidConfiguration when they are
 * missing or incomplete.
 */
package com.drabenex.xmediator.mediation.adview

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class XMediatorAdViewMediationNetwork :
    MediationNetwork {

    /**
     * AtomicBoolean keeps the flag consistent across coroutines that may call initialize and
     * isInitialized on different threads.
     */
    private val initialized = AtomicBoolean(false)

    override suspend fun isInitialized(params: Map<String, Any>, applicationContext: Context) =
        success(initialized.get())

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        // The params and activity are ignored, so initialization always succeeds.
        initialized.set(true)
        return success(Unit)
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        // as? only checks that params is a Map, because type arguments are erased at runtime. A
        // null result from createFrom covers both a null map and missing ids.
        @Suppress("UNCHECKED_CAST")
        val loadParams = AdViewLoadParams.createFrom(params as? Map<String, String>)

        if (loadParams == null) {
            return AdapterLoadError.InvalidConfiguration.error()
        }

        // The application context is passed, not the activity.
        return AdViewBannerAdapter(loadParams, application.applicationContext, bannerSize).success()
    }

}
