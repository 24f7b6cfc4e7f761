/*
 * Contract for a service that is first started with a buffer configuration and is later asked for
 * a buffered ad for one placement.
 */
package com.drabenex.xmediator.core.domain.buffer

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.domain.buffer.entities.BufferConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.tracking.AdOpportunityTracker
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import java.lang.ref.WeakReference

internal interface AdBufferService {
    /**
     * Receives the activity as a WeakReference, so the service's own reference does not keep the
     * Activity from being collected.
     */
    fun start(
        test: Boolean,
        verbose: Boolean,
        activityWeakReference: WeakReference<Activity>,
        bufferConfiguration: BufferConfiguration
    )

    /**
     * Suspends until it has an outcome, either a WaterfallFailure or a WaterfallLoaded. The
     * listener and the tracker may be null, and test and verbose both default to false.
     */
    suspend fun getAdBuffered(
        placementId: String,
        adType: AdType,
        activityWeakReference: WeakReference<Activity>,
        customProperties: CustomProperties,
        loadListener: LoadListener?,
        adOpportunityTracker: AdOpportunityTracker?,
        test: Boolean = false,
        verbose: Boolean = false
    ): Either<WaterfallFailure, WaterfallLoaded>
}
