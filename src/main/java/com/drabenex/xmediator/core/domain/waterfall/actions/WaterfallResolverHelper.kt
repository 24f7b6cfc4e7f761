/*
 * Collects the outcome of each instance in one waterfall run and turns them into a
 * WaterfallInstancesResult. Failures and a success are recorded as loads finish. A success either
 * replaces an earlier failure of the same instance, which also marks the instance still loading as
 * skipped, or is appended. Building the result appends each configuration left in instances as
 * unused.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall

import java.util.concurrent.atomic.AtomicReference

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.Job

import okhttp3.internal.toImmutableList

internal class WaterfallResolverHelper(val waterfall: Waterfall, val instances: MutableList<WaterfallAdapterConfiguration>) {
    private var instanceSuccess: AdapterLoadResult.Success? = null
    val results = mutableListOf<InternalInstanceResult>()

    /**
     * Load jobs keyed by configuration id.
     */
    val loaders = mutableMapOf<String, Job>()

    /**
     * Instance being loaded now, with its start time; cleared when a late success marks it as
     * skipped.
     */
    var currentInstance: AtomicReference<CurrentInstance?> = AtomicReference(null)

    fun toWaterfallInstancesResult(): WaterfallInstancesResult {
        // This adds to results itself, so the returned list includes the unused entries.
        fillResultsWithUnusedInstances()

        return WaterfallInstancesResult(
            internalInstancesResult = results.toImmutableList(),
            instanceSuccess = instanceSuccess?.toSuccessReportV2(),
            instanceSuccessConfiguration = instanceSuccess?.config,
            loadable = instanceSuccess?.adapter,
            attemptPosition = -1,
            successAdapterResult = instanceSuccess
        )
    }

    private fun fillResultsWithUnusedInstances() {
        results.addAll(
            instances.map { InternalInstanceResult.Unused(information = it.toInstanceInformation()) }
                .toList()
        )
    }

    fun addSuccessResult(success: AdapterLoadResult.Success, nowInMillis: Long) {
        // Kept so that the built result reports this success even when it replaced a failure.
        instanceSuccess = success
        addSuccessInstance(success, nowInMillis)
    }

    private fun addSuccessInstance(success: AdapterLoadResult.Success, nowInMillis: Long) {
        for (index in results.indices) {
            val result = results[index]
            // A late success replaces the earlier failure of the same instance; the one still loading is marked skipped
            if (result.information.id == success.config.id && result is InternalInstanceResult.Failure) {
                // Keeps the latency already recorded for the failed attempt.
                results[index] = InternalInstanceResult.Success(
                    information = success.config.toInstanceInformation(),
                    latency = result.latency,
                    creativeId = success.creativeId
                )

                // Example: the current instance started at 1000 ms and the success arrives at 1250
                // ms, so the skipped entry gets a latency of 250 ms.
                val currentInstance = currentInstance.get()
                if (currentInstance != null)  {
                    results.add(
                        InternalInstanceResult.Failure(
                            information = currentInstance.configuration.toInstanceInformation(),
                            latency = (nowInMillis - currentInstance.startTime).milliseconds,
                            error = InstanceError.Skipped("previous_instance_loaded")
                        )
                    )
                    this.currentInstance.set(null)
                }
                // Stops at the first matching failure, so later entries with the same id stay
                // unchanged.
                return

            }
        }
        // No earlier failure has this id, so the success report is appended and the current
        // instance is left as it is.
        results.add(success.toSuccessReportV2())
    }

    fun addFailureResult(failure: AdapterLoadResult.Failure) {
        results.add(failure.toFailureReportV2())
    }

    fun removeLoader(config: WaterfallAdapterConfiguration) {
        // Only drops the map entry; the job is not cancelled here.
        loaders.remove(config.id)
    }
}
