/*
 * Turns one loaded waterfall's lifecycle into NotifierService reports with timings. onLoad stamps
 * the load time, onShow turns it into the delay before showing and starts the close clock, and
 * notifyClose measures from that point. Every notification passes the same load result and the
 * current time to show. Calls made out of order leave the times at zero.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded

internal class AdNotifierDefault(
    private val waterfallLoaded: WaterfallLoaded,
    private val notifierService: NotifierService,
    private val timeProvider: TimeProvider,
    private val adOpportunityTracker: AdOpportunityTracker?,
) : AdNotifier {

    /**
     * Null until onLoad runs; while it stays null, onShow does nothing and leaves timeToShow at 0
     * and closeTime null.
     */
    private var loadTime: Long? = null
    private var closeTime: Long? = null
    private var timeToShow: Long = 0
    private var timeToClose: Long = 0

    override fun onLoad() {
        loadTime = timeProvider.nowInMilliseconds()
    }

    override fun onShow() {
        loadTime?.let {
            // Example: a load at 1000 ms and a show at 4500 ms give a timeToShow of 3500.
            timeToShow = timeProvider.nowInMilliseconds() - it
            closeTime = timeProvider.nowInMilliseconds()
        }
    }

    override fun notifyImpression() {
        // The opportunity report is generated when the impression is sent, so checks tracked later
        // are not in it.
        notifierService.onImpression(
            loadResult = waterfallLoaded.loadResult,
            timeToShow = timeToShow,
            adOpportunityReport = adOpportunityTracker?.generateReport(),
        )
    }

    override fun notifyImpressionError(showError: ShowError) {
        notifierService.onImpressionError(
            loadResult = waterfallLoaded.loadResult,
            timeToShow = timeToShow,
            showError = showError,
            adOpportunityReport = adOpportunityTracker?.generateReport(),
        )
    }

    override fun notifyClick() {
        notifierService.onClick(waterfallLoaded.loadResult, timeToShow)
    }

    override fun notifyEarnedReward() {
        notifierService.onEarnedReward(waterfallLoaded.loadResult, timeToShow)
    }

    override fun notifyClose() {
        // Without onShow after onLoad, closeTime is null and timeToClose stays 0.
        closeTime?.let {
            timeToClose = timeProvider.nowInMilliseconds() - it
        }
        notifierService.onClosed(waterfallLoaded.loadResult, timeToShow, timeToClose)
    }
}
