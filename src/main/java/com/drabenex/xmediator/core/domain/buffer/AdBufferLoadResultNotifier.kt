/*
 * Holds one load result until a caller asks for it, then passes it to the notifier service along
 * with the tracker's report. onLoadResult and notifyIfNeeded can arrive in either order, and
 * whichever of the two runs second sends the result.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.tracking.AdOpportunityTracker
import com.drabenex.xmediator.core.domain.tracking.LoadResultNotifier
import com.drabenex.xmediator.core.domain.tracking.NotifierService
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

internal class AdBufferLoadResultNotifier(
    private val notifierService: NotifierService
) : LoadResultNotifier {
    /**
     * Optional; when no tracker has been added, the report sent is null.
     */
    private var tracker: AdOpportunityTracker? = null
    private var result: InternalLoadResult? = null
    private var shouldNotifyOnArrival = false

    internal fun addAdOpportunityTracker(adOpportunityTracker: AdOpportunityTracker) {
        tracker = adOpportunityTracker
    }

    override fun onLoadResult(loadResult: InternalLoadResult) {
        if (shouldNotifyOnArrival) {
            notify(loadResult)
        } else {
            this.result = loadResult
        }
    }

    private fun notify(loadResult: InternalLoadResult) {
        notifierService.onLoadResult(loadResult, tracker?.generateReport())
    }

    fun notifyIfNeeded() {
        // The local copy lets the smart cast to non-null work on a mutable property.
        val result = result
        if (result != null) {
            notify(result)
        } else {
            // No result yet, so the next onLoadResult sends at once instead of storing.
            shouldNotifyOnArrival = true
        }
    }
}
