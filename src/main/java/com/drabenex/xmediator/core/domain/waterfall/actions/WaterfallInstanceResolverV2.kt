/*
 * Tries the waterfall's adapter instances one at a time, in queue order, until one loads or none
 * are left, while the caller of resolve stays suspended. resolve filters the instances, builds a
 * WaterfallResolverHelper that holds the queue, the current instance, the results and the running
 * loader jobs, and then suspends. loadNext takes the head of the queue and either reuses a
 * matching earlier success or launches a loader. The listener callbacks and stop claim the
 * lock-guarded finished flag before returnResult resumes the continuation, so a late callback
 * cannot report a second result.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class WaterfallInstanceResolverV2(
    private val timeProvider: TimeProvider,
    private val uuid: String,
    private val adapterLoaderFactory: AdapterLoaderFactory
) : WaterfallInstanceResolver,
    AdapterResultListener {

    /**
     * Result of an earlier resolution; loadNext reuses its success when the config id matches the
     * instance being tried.
     */
    private var previousResults: WaterfallInstancesResult? = null

    internal lateinit var continuation: SafeContinuation<WaterfallInstancesResult>

    internal lateinit var waterfallData: WaterfallResolverHelper

    /**
     * Guards finished; in every shown terminal path, finished is set inside this lock before
     * returnResult runs.
     */
    private val lock = Any()
    internal var finished = false
    /**
     * Read only by the log messages.
     */
    private var lifecycleId: String = ""

    override suspend fun resolve(
        waterfall: Waterfall,
        instances: List<WaterfallAdapterConfiguration>,
        previousResults: WaterfallInstancesResult?
    ): WaterfallInstancesResult {
        // Built from the caller's context, so it shares the caller's Job and launched loaders
        // become children of the resolve call.
        coroutineScope = CoroutineScope(coroutineContext)
        // Filtering happens before the helper is built, so only allowed instances ever enter the
        // queue.
        val filteredInstances = filterLiveTestingInstances(instances)
        lifecycleId = waterfall.lifecycleId
        createWaterfallData(waterfall, filteredInstances)
        this.previousResults = previousResults
        return wrapCallback(coroutineContext, WaterfallInstanceResolverV2ResolveClosure2(this))
    }

    /**
     * Cancels every loader job still tracked, then empties the map.
     */
    private fun terminateLoaders() {
        waterfallData.loaders.forEach {
            it.value.cancel()
        }
        waterfallData.loaders.clear()
    }

    internal lateinit var coroutineScope: CoroutineScope

    internal suspend fun loadNext() {
        val currentInstance = waterfallData.currentInstance
        // Throws if the queue is empty, so the failure paths check isEmpty before scheduling
        // another call.
        val instance = waterfallData.instances.removeFirst()
        // Records the start time alongside the instance that is now current.
        currentInstance.set(CurrentInstance(instance, timeProvider.nowInMilliseconds()))

        waterfallData.currentInstance.get()?.let {
            val previousResult = previousResults?.successAdapterResult
            // Reuse the previous successful result when it belongs to this instance
            if (previousResult != null && previousResult.config.id == it.configuration.id) {
                onSuccess(previousResult)
            } else {
                loadInstance(it.configuration)
            }
        }

    }

    private suspend fun loadInstance(waterfallAdapterConfiguration: WaterfallAdapterConfiguration) {
        val adapterLoader = adapterLoaderFactory.createAdapterLoader()
        // launch followed by join makes loadInstance suspend until this loader's coroutine ends.
        coroutineScope.launch(
            block = WaterfallInstanceResolverV2LoadInstanceClosure2(adapterLoader, waterfallAdapterConfiguration, this)
        ).apply {
            invokeOnCompletion {
                // When the load is cancelled, its adapterLoader is handed to a separate coroutine.
                if (it is CancellationException) {
                    coroutineScope.launch(block = WaterfallInstanceResolverV2LoadInstanceClosure3x1x1(adapterLoader))
                }
            }
            // Keyed by config id so that terminateLoaders can cancel this job.
            waterfallData.loaders[waterfallAdapterConfiguration.id] = this
            join()
        }
    }

    private fun createWaterfallData(
        waterfall: Waterfall,
        instances: List<WaterfallAdapterConfiguration>
    ) {
        waterfallData = WaterfallResolverHelper(
            waterfall = waterfall,
            instances = instances.toMutableList()
        )
    }

    override fun stop(): WaterfallInstancesResult {
        // Called before resolve has built the helper, there is nothing to stop.
        if (!::waterfallData.isInitialized) return WaterfallInstancesResult(emptyList())

        synchronized(lock) {
            if (finished) {
                return WaterfallInstancesResult(emptyList())
            }
            finished = true
        }

        // An instance that is still loading is recorded as Unused before the accumulated results
        // are returned; stop itself always returns an empty result.
        stopCurrentInstance()

        returnResult()

        return WaterfallInstancesResult(emptyList())
    }
    private fun stopCurrentInstance() {
        waterfallData.currentInstance.get()?.let { currentInstance ->
            waterfallData.results.add(
                InternalInstanceResult.Unused(currentInstance.configuration.toInstanceInformation())
            )
        }
        waterfallData.currentInstance.set(null)
    }

    private suspend fun filterLiveTestingInstances(
        instances: List<WaterfallAdapterConfiguration>
    ): List<WaterfallAdapterConfiguration> {
        // The filter applies only when the toggle is on and a non-blank network is selected, and
        // names must match exactly, so the list may end up empty.
        val liveTestingNetwork = if (XMediatorToggles.liveTestingEnabled) {
            DIComponent.getSelectedNetwork.execute()
        } else {
            null
        }
        if (liveTestingNetwork.isNullOrBlank()) return instances
        return instances.filter { it.name == liveTestingNetwork }
    }

    internal fun returnResult() {
        terminateLoaders()
        continuation.resume(waterfallData.toWaterfallInstancesResult())
    }

    /**
     * Launches a coroutine because loadNext suspends, while this is called from non-suspending
     * callbacks inside synchronized.
     */
    private fun loadNextOnFailure() {
        coroutineScope.launch {
            loadNext()
        }
    }

    override fun onSuccess(success: AdapterLoadResult.Success) {
        XMediatorLogger.info(Category.waterfall) {
            "(lid:($lifecycleId) ($uuid) ${success.config.name} instance success after ${success.latency} ms. CPM: ${success.config.ecpm}"
        }
        XMediatorLogger.debug(Category.waterfall) {
            "(lid:($lifecycleId) ($uuid) ${success.config.name} creativeId: ${success.creativeId}"
        }
        // Logging happens before this check, so late successes are still logged.
        synchronized(lock) {
            if (finished) {
                return
            }
            finished = true
        }
        waterfallData.addSuccessResult(
            success,
            timeProvider.nowInMilliseconds()
        )
        // Runs before returnResult, whose terminateLoaders cancels whatever loaders remain.
        waterfallData.removeLoader(success.config)

        returnResult()
    }

    /**
     * Unlike onFailure, this path neither checks that the failure belongs to the current instance
     * nor removes a loader.
     */
    override fun onTimeout(failure: AdapterLoadResult.Failure) {
        synchronized(lock) {
            if (finished) {
                return
            }
            waterfallData.addFailureResult(failure)

            if (waterfallData.instances.isEmpty()) {
                finished = true
                returnResult()
            } else {
                loadNextOnFailure()
            }
        }
    }

    override fun onFailure(failure: AdapterLoadResult.Failure) {
        XMediatorLogger.debug(Category.waterfall) {
            "(lid:($lifecycleId) ($uuid) ${failure.config.name} instance failed after ${failure.latency} ms: ${failure.adapterLoadError}"
        }

        synchronized(lock) {
            if (finished) {
                return
            }
            val currentConfigurationId = waterfallData.currentInstance.get()?.configuration?.id
            // Drops failures from an instance that is no longer current, for example a late
            // failure after a timeout has already moved on.
            if (currentConfigurationId != failure.config.id) {
                return
            }
            waterfallData.addFailureResult(failure)
            waterfallData.removeLoader(failure.config)

            // With queue [A, B], a failure of A starts B; a later failure of B finds the queue
            // empty and returns the collected results.
            if (waterfallData.instances.isEmpty()) {
                finished = true
                returnResult()
            } else {
                loadNextOnFailure()
            }
        }
    }
}
