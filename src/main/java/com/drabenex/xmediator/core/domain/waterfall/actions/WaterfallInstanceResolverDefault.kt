package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.coroutines.coroutineContext
import kotlin.time.Duration
import kotlinx.coroutines.isActive
import okhttp3.internal.toImmutableList

internal class WaterfallInstanceResolverDefault(
    private val timeProvider: TimeProvider,
    private val adapterLoader: AdapterLoader,
    val uuid: String,
) : WaterfallInstanceResolver {

    private var attemptPosition: Int = 0
    private var confidenceThreshold = 0
    private var instanceSuccess: InternalInstanceResult.Success? = null
    private var lifecycleId: String = ""
    private var maxConfidenceTimeout = 0L
    private var stopped = false
    private var successAdapter: Loadable? = null
    private var successConfiguration: WaterfallAdapterConfiguration? = null
    private val resultInstance = mutableListOf<InternalInstanceResult>()

    override suspend fun resolve(
        waterfall: Waterfall,
        instances: List<WaterfallAdapterConfiguration>,
        previousResults: WaterfallInstancesResult?,
    ): WaterfallInstancesResult {
        setupResolver(waterfall)
        val liveInstances = filterLiveTestingInstances(instances)
        for (configuration in liveInstances) {
            val result = resolveInstance(configuration, previousResults)
            if (!stopped && coroutineContext.isActive) {
                resultInstance.add(result)
            }
        }
        return createInstancesResult()
    }

    private fun setupResolver(waterfall: Waterfall) {
        resultInstance.clear()
        attemptPosition = 0
        successAdapter = null
        successConfiguration = null
        instanceSuccess = null
        stopped = false

        // Setting tracking data
        lifecycleId = waterfall.lifecycleId
        maxConfidenceTimeout = timeProvider.nowInMilliseconds() + waterfall.confidenceTimeout
        confidenceThreshold = waterfall.confidenceThreshold
    }

    private fun createInstancesResult() = WaterfallInstancesResult(
        internalInstancesResult = resultInstance.toImmutableList(),
        instanceSuccess = instanceSuccess,
        instanceSuccessConfiguration = successConfiguration,
        loadable = successAdapter,
        attemptPosition = attemptPosition
    )

    override fun stop(): WaterfallInstancesResult {
        stopped = true
        return WaterfallInstancesResult(resultInstance.toImmutableList())
    }

    private suspend fun resolveInstance(
        configuration: WaterfallAdapterConfiguration,
        previousSuccessInstance: WaterfallInstancesResult?
    ): InternalInstanceResult {
        return if (isAdapterAlreadyFill()) {
            InternalInstanceResult.Unused(
                configuration.toInstanceInformation()
            )
        } else if (isConfidenceNone(configuration)) {
            skippedFailureReport(
                configuration,
                "no_reason"
            )
        } else if (isConfidenceLow(configuration)) {
            skippedFailureReport(
                configuration,
                "confidence_timeout"
            )
        } else {
            //Search if we have already filled this slot
            if (configuration.id == previousSuccessInstance?.instanceSuccessConfiguration?.id &&
                previousSuccessInstance.instanceSuccess != null
            ) {
                attemptPosition++
                with(previousSuccessInstance) {
                    successAdapter = loadable
                    successConfiguration = instanceSuccessConfiguration
                    this@WaterfallInstanceResolverDefault.instanceSuccess = this.instanceSuccess
                    this.instanceSuccess!!
                }
            } else {
                // Trying to load instance
                attemptPosition++
                tryConfig(configuration)
            }
        }
    }

    // A confidence of -1 means the instance has no confidence metric
    private fun isConfidenceNone(configuration: WaterfallAdapterConfiguration
        ): Boolean {
            return configuration.confidence == WaterfallAdapterConfiguration.CONFIDENCE_NONE
        }

    private suspend fun tryConfig(
        configuration: WaterfallAdapterConfiguration
    ): InternalInstanceResult.Attempted {
        val either = adapterLoader.load(configuration)
        return when (either) {
            // We got a success result
            is Either.Success -> {
                XMediatorLogger.info(Category.waterfall) { "(lid:($lifecycleId) ($uuid) ${configuration.name} instance success after ${either.value.latency} ms. CPM: ${configuration.ecpm}" }
                XMediatorLogger.debug(Category.waterfall) { "(lid:($lifecycleId) ($uuid) ${configuration.name} creativeId: ${either.value.creativeId}" }

                successAdapter = either.value.adapter
                successConfiguration = configuration
                val report = either.value.toSuccessReport(configuration)
                instanceSuccess = report

                report
            }

            // We got an error result
            is Either.Error -> {
                XMediatorLogger.debug(Category.waterfall) { "(lid:($lifecycleId) ($uuid) ${configuration.name} instance failed after ${either.error.latency} ms: ${either.error.adapterLoadError}" }
                either.error.toFailureReport(configuration)
            }
        }
    }

    private fun isAdapterAlreadyFill(): Boolean {
        return successAdapter != null
    }

    private fun isConfidenceLow(configuration: WaterfallAdapterConfiguration): Boolean {
        return timeProvider.nowInMilliseconds() > maxConfidenceTimeout &&
                configuration.confidence < confidenceThreshold
    }

    private fun skippedFailureReport(
        configuration: WaterfallAdapterConfiguration, reason: String
    ) = InternalInstanceResult.Failure(
        configuration.toInstanceInformation(),
        Duration.ZERO,
        AdapterLoadError.Skipped(reason).toInstanceError()
    )

    private suspend fun filterLiveTestingInstances(instances: List<WaterfallAdapterConfiguration>): List<WaterfallAdapterConfiguration> {
        val networkName = if (XMediatorToggles.liveTestingEnabled) {
            DIComponent.run { getSelectedNetwork.execute() }
        } else {
            null
        }
        val liveTestingInstances = if (networkName.isNullOrBlank()) {
            instances
        } else {
            instances.filter { it.name == networkName }
        }
        return liveTestingInstances
    }
}
