/*
 * Builds the waterfall resolver for a placement through the dependency container. If the caller
 * gives no load-result notifier, it builds a notifier service for the same placement and uuid and
 * passes that instead.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import android.app.Activity
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.tracking.LoadResultNotifier
import com.drabenex.xmediator.core.domain.tracking.NotifierService
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import java.lang.ref.WeakReference

internal object ResolveWaterfallFactory {

    /**
     * When loadResultNotifier is null, a new NotifierService is created on each call, keyed by
     * this placement's id and ad type and by this uuid.
     */
    internal fun createResolveWaterfall(
        placement: Placement,
        uuid: String,
        weakReference: WeakReference<Activity>,
        loadResultNotifier: LoadResultNotifier?,
        test: Boolean,
        verbose: Boolean
    ): ResolveWaterfallInterface =
        DIComponent.createResolveWaterfall(
            placement.placementId,
            placement.adType,
            uuid,
            test,
            verbose,
            weakReference,
            loadResultNotifier = loadResultNotifier ?: createNotifierService(placement, uuid)
        )

    /**
     * Uses the same id, ad type and uuid as the resolver, so results are reported under the same
     * request.
     */
    private fun createNotifierService(
        placement: Placement,
        uuid: String
    ): NotifierService = DIComponent.createNotifierService(
        placement.placementId,
        placement.adType,
        uuid
    )
}
