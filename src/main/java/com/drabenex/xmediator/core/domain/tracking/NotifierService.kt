/*
 * Turns ad lifecycle callbacks into tracking notifications. Each public method chooses an Event
 * and passes notify a suspend lambda that builds the NotificationPayload through payloadFactory,
 * adding ShowDetails with the timing figures for show-related events. notify launches that lambda
 * on a scope over the given dispatcher, which is Dispatchers.IO by default, so every call returns
 * at once. shouldTrack holds the filter that decides whether an event is reported.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class NotifierService(
    private val payloadFactory: NotificationPayloadFactory,
    internal val notifierRepository: NotifierRepository,
    private val shouldTrack: Boolean = true,
    internal val uuid: String,
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : LoadResultNotifier {

    /**
     * One scope is shared by every notify call, and nothing in this class cancels it, so launched
     * notifications keep running regardless of what the caller does next.
     */
    private val scope: CoroutineScope = CoroutineScope(dispatcher)

    override fun onLoadResult(loadResult: InternalLoadResult) {
        // A successful load maps to MatchedRequest and a failed one to UnmatchedRequest; the
        // overload below uses the same rule.
        val event = if (loadResult.isSuccessful)
            Event.MatchedRequest
        else
            Event.UnmatchedRequest

        // The lambda runs inside the launched coroutine, so the payload is built on the dispatcher
        // rather than on the calling thread.
        notify(event) {
            payloadFactory.build(loadResult)
        }
    }

    fun onLoadResult(loadResult: InternalLoadResult, adOpportunityReport: AdOpportunityReport?) {
        val event = if (loadResult.isSuccessful)
            Event.MatchedRequest
        else
            Event.UnmatchedRequest

        notify(event) {
            payloadFactory.build(loadResult, adOpportunityReport = adOpportunityReport)
        }
    }

    fun onImpression(loadResult: InternalLoadResult, timeToShow: Long, adOpportunityReport: AdOpportunityReport?) {
        notify(Event.Impression) {
            val details = ShowDetails(timeToShow)
            payloadFactory.build(loadResult, details, adOpportunityReport)
        }
    }

    fun onImpressionError(
        loadResult: InternalLoadResult,
        timeToShow: Long,
        showError: ShowError,
        adOpportunityReport: AdOpportunityReport?
    ) {
        notify(Event.ImpressionError) {
            val details = ShowDetails(timeToShow, showError = showError)
            payloadFactory.build(loadResult, details, adOpportunityReport)
        }
    }

    /**
     * Clicks and rewards build their payloads without an AdOpportunityReport.
     */
    fun onClick(
        loadResult: InternalLoadResult,
        timeToShow: Long,
    ) {
        notify(Event.Click) {
            val details = ShowDetails(timeToShow)
            payloadFactory.build(loadResult, details)
        }
    }

    fun onEarnedReward(
        loadResult: InternalLoadResult,
        timeToShow: Long,
    ) {
        notify(Event.EarnedReward) {
            val details = ShowDetails(timeToShow)
            payloadFactory.build(loadResult, details)
        }
    }

    /**
     * ShowDetails gets both timings here; this is the only event that passes a close time.
     */
    fun onClosed(
        loadResult: InternalLoadResult,
        timeToShow: Long,
        timeToClose: Long,
    ) {
        notify(Event.Closed) {
            val details = ShowDetails(timeToShow, timeToClose)
            payloadFactory.build(loadResult, details)
        }
    }

    /**
     * Every caller in this class ignores the returned Job.
     */
    private fun notify(event: Event, payload: suspend () -> NotificationPayload): Job =
        scope.launch(
            block = NotifierServiceNotifyClosure(payload, this, event)
        )

    // Without tracking enabled, only matched requests carrying notify params are reported
    internal fun shouldTrack(event: Event, loadResult: InternalLoadResult): Boolean =
        when {
            shouldTrack -> true

            // This branch is reached only when tracking is off. For example, it returns false for
            // a MatchedRequest whose success information has null notifyParams, and for a failed
            // load, where successResultOrNull gives null.
            event == Event.MatchedRequest -> {
                loadResult.successResultOrNull()?.information?.notifyParams != null
            }

            else -> false
        }
}
