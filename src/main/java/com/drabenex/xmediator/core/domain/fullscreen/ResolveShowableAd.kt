/*
 * Fetches a buffered ad for one placement and ad type through AdBufferService and wraps a success
 * as a ShowableAd. The constructor fixes the placement, type, activity reference and test and
 * verbose flags. Each call adds its own custom properties, listener and opportunity tracker and
 * forwards everything in one request. Failures come back unchanged as a WaterfallFailure.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.domain.buffer.AdBufferService
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.tracking.AdOpportunityTracker
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure

import java.lang.ref.WeakReference

/**
 * The weak reference does not keep the Activity alive; it is passed on and never dereferenced
 * here.
 */
internal class ResolveShowableAd(
    private val placementId: String,
    private val adType: AdType,
    private val activityWeakReference: WeakReference<Activity>,
    private val test: Boolean = false,
    private val verbose: Boolean = false,
    private val adBufferService: AdBufferService
) {

    /**
     * Suspends for as long as getAdBuffered does; a null loadListener is forwarded as is.
     */
    internal suspend operator fun invoke(
        customProperties: CustomProperties,
        loadListener: LoadListener?,
        adOpportunityTracker: AdOpportunityTracker
    ): Either<WaterfallFailure, ShowableAd> =
        when (val either = adBufferService.getAdBuffered(
            placementId = placementId,
            adType = adType,
            activityWeakReference = activityWeakReference,
            customProperties = customProperties,
            loadListener = loadListener,
            test = test,
            verbose = verbose,
            adOpportunityTracker = adOpportunityTracker
        )) {
            is Either.Error -> error(either.error)
            is Either.Success -> success(ShowableAd(either.value))
        }
}
