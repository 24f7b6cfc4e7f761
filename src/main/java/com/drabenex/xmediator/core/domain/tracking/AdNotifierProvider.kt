/*
 * Builds a new AdNotifierDefault for each loaded waterfall, sharing one notifier service and
 * clock; each notifier keeps its own timing state.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded

internal class AdNotifierProvider(
    private val notifierService: NotifierService,
    private val timeProvider: TimeProvider,
) {
    /**
     * JvmOverloads gives Java callers a one-argument get that passes no opportunity tracker.
     */
    @JvmOverloads
    fun get(
        waterfallLoaded: WaterfallLoaded,
        adOpportunityTracker: AdOpportunityTracker? = null,
    ): AdNotifier =
        AdNotifierDefault(waterfallLoaded, notifierService, timeProvider, adOpportunityTracker)
}
