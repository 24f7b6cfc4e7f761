/*
 * Builds the prebid action for a fullscreen placement by passing the placement's id and ad type,
 * with the app, activity reference and uuid, to the dependency container.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBids
import java.lang.ref.WeakReference

internal object BidFactory {

    /**
     * The placement is split into id and ad type, and uuid moves to the last argument of the
     * container call.
     */
    internal fun createBidsDefault(
        placement: Placement,
        uuid: String,
        application: Application,
        weakReference: WeakReference<Activity>
    ): GetBids = DIComponent.createFullscreenBids(
        placement.placementId,
        placement.adType,
        application,
        weakReference,
        uuid
    )
}
