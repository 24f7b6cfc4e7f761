/*
 * Resolves the ad waterfall for one placement: it counts the request, fetches the waterfall
 * configuration for the bid results and current stats, and then loads ad instances through a
 * WaterfallInstanceResolver. When the fast-first-impression toggle is on and the waterfall lists
 * fast instances, those are resolved first. A fast fill is returned at once while a background
 * coroutine keeps resolving the basic waterfall and later updates the shared WaterfallLoaded.
 * Otherwise the basic instances are resolved directly, and no fill gives NoFill. The fields
 * waterfallLoaded and jobSecondInstances are written by the fast path and read by consumed(),
 * which stops or cancels the background work once the ad is used.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.stats.AdStatsKeys
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.stats.StatsWaterfallResult
import com.drabenex.xmediator.core.domain.tracking.LoadResultNotifier
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequestFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.request.getImpressionTimeout
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallConsumedListener
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallType
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements WaterfallConsumedListener and passes itself to the WaterfallLoaded built on the fast
 * path. instanceResolver is a var because, when a factory is given, a fresh resolver replaces it
 * before each resolve.
 */
internal class ResolveWaterfall(
    private val placementId: String,
    private val waterfallRequestFactory: WaterfallRequestFactory,
    private val repository: WaterfallRepository,
    private val dispatchers: CoroutineDispatchers,
    private val timeProvider: TimeProvider,
    private val statsRepository: StatsRepository,
    val uuid: String,
    private val loadResultNotifier: LoadResultNotifier,
    private val shouldPopulateExtras: Boolean,
    private val adType: AdType,
    private var instanceResolver: WaterfallInstanceResolver,
    private val notifierEcpmService: NotifiedEcpmService = NotifiedEcpmService(),
    private val toggles: XMediatorToggles = XMediatorToggles,
    private val instanceResolverFactory: WaterfallInstanceResolverFactory? = null
) : ResolveWaterfallInterface, WaterfallConsumedListener {

    /**
     * Background job that resolves the basic instances after a fast fill. It stays null if none
     * was launched, and consumed() sets it back to null after cancelling it.
     */
    private var jobSecondInstances: Job? = null
    /**
     * Set only on the fast path. Both the background job and consumed() update it in place.
     */
    private var waterfallLoaded: WaterfallLoaded? = null
    /**
     * The SupervisorJob keeps a failing launched child from cancelling the scope, so later
     * launches still run.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatchers.io)
    /**
     * Replaced on every invoke, then read by createWaterfallRequest and by every load result built
     * afterwards.
     */
    private var customProperties = CustomProperties()

    override suspend operator fun invoke(
        bidResults: BidResult,
        customProperties: CustomProperties
    ): Either<WaterfallFailure, WaterfallLoaded> {
        // Must be assigned before fetching, because createWaterfallRequest reads this field rather
        // than the parameter.
        this.customProperties = customProperties

        // The count is incremented before the stats are read, so the stats sent with the request
        // already include this request.
        val statsMap = resolveStatsPreviousRequest()
        return handleWaterfallConfiguration(fetchWaterfallConfigurations(bidResults, statsMap))
    }

    /**
     * Builds the request, times repository.find, and wraps a repository error into RequestError.
     * The latency is recorded in also, so it is logged for failed fetches too.
     */
    internal suspend fun fetchWaterfallConfigurations(
        bidResults: BidResult,
        statsMap: Map<String, Any>,
    ): Either<WaterfallFailure.RequestError, Waterfall> =
        withContext(dispatchers.io) {
            val waterfallRequest = createWaterfallRequest(bidResults, statsMap)
            val startWaterfallFetchTime = timeProvider.nowInMilliseconds()
            return@withContext repository.find(waterfallRequest)
                .also {
                    // For example, a start of 1000 ms and an end of 1250 ms record a round trip of
                    // 250 ms.
                    val totalWaterfallFetchTime = timeProvider.nowInMilliseconds() - startWaterfallFetchTime
                    statsRepository.addRequestRoundTripLatency(totalWaterfallFetchTime)
                }
                .let { either ->
                    when (either) {
                        is Either.Error -> error(WaterfallFailure.RequestError(either.error))
                        is Either.Success -> success(either.value)
                    }
                }
        }

    /**
     * A fetch error is passed through unchanged. Only a fetched waterfall goes on to instance
     * resolution.
     */
    internal suspend fun handleWaterfallConfiguration(
        it: Either<WaterfallFailure.RequestError, Waterfall>
    ): Either<WaterfallFailure, WaterfallLoaded> =
        when (it) {
            is Either.Success -> resolveWaterfall(it.value)
            is Either.Error -> error(it.error)
        }

    /**
     * Logging and all instance resolution run on the computation dispatcher.
     */
    internal suspend fun resolveWaterfall(waterfall: Waterfall): Either<WaterfallFailure, WaterfallLoaded> =
        withContext(dispatchers.computation) {
            initResolveWaterfallLogs(waterfall, waterfall.fastImpressionInstances)
            return@withContext resolveAllInstances(waterfall)
        }

    private suspend fun resolveAllInstances(waterfall: Waterfall): Either<WaterfallFailure, WaterfallLoaded> {
        val fastInstances: List<WaterfallAdapterConfiguration>? = waterfall.fastImpressionInstances
        // Both conditions are required. A null or empty fast list goes straight to the basic
        // waterfall even when the toggle is on.
        return if (toggles.isFastFirstImpressionEnabled() && !fastInstances.isNullOrEmpty()) {
            val instancesResult = resolveFastInstances(waterfall, fastInstances)

            when (val instanceFastLoadable = instancesResult.loadable) {
                // The fast instances gave no fill, so the basic waterfall runs with the failed
                // fast result passed in to appear as extra instances.
                null -> resolveWaterfallBasic(waterfall, instancesResult)
                else -> handleWaterfallFastSuccess(waterfall, instancesResult, instanceFastLoadable)
            }
        } else {
            resolveWaterfallBasic(waterfall)
        }
    }

    internal suspend fun resolveFastInstances(
        waterfall: Waterfall,
        fastInstances: List<WaterfallAdapterConfiguration>
    ): WaterfallInstancesResult {
        // With a factory, each resolve uses a new resolver; without one, the constructor's
        // resolver is reused across calls.
        instanceResolverFactory?.run { instanceResolver = createInstanceResolver() }
        return instanceResolver.resolve(waterfall, fastInstances)
    }

    /**
     * Returns the fast loadable immediately. Its load result is not sent to loadResultNotifier
     * here; the background job or consumed() reports the final one.
     */
    private suspend fun handleWaterfallFastSuccess(
        waterfall: Waterfall,
        instancesResultFast: WaterfallInstancesResult,
        instanceFastLoadable: Loadable
    ): Either<WaterfallFailure, WaterfallLoaded> {
        val loadResult = createWinFastLoadResult(waterfall, instancesResultFast)
        val output: WaterfallLoaded = WaterfallLoaded(instanceFastLoadable, loadResult, this)
        waterfallLoaded = output
        // Runs after waterfallLoaded is stored, so the job's later update finds the object the
        // caller received.
        launchResolveWaterfallBasicOnBackground(waterfall, instancesResultFast, instanceFastLoadable)
        return success(output)
    }

    /**
     * Reports the load result whether or not anything filled. NoFill carries the same result so
     * the caller still gets the attempt details.
     */
    private suspend fun resolveWaterfallBasic(
        waterfall: Waterfall,
        instancesResultFailFast: WaterfallInstancesResult? = null
    ): Either<WaterfallFailure, WaterfallLoaded> {
        val instancesBasic = resolveBasicInstances(waterfall)
        val loadResult = createWinBasicLoadResult(waterfall, instancesBasic, instancesResultFailFast)
        loadResultNotifier.onLoadResult(loadResult)
        return when (val instanceBasicLoadable = instancesBasic.loadable) {
            null -> error(WaterfallFailure.NoFill(loadResult))
            else -> success(WaterfallLoaded(instanceBasicLoadable, loadResult))
        }
    }

    // Keeps resolving the basic waterfall after a fast instance was served and updates the loaded result.
    private fun launchResolveWaterfallBasicOnBackground(
        waterfall: Waterfall,
        instancesResultFast: WaterfallInstancesResult,
        instanceFastLoadable: Loadable
    ) {
        // Launched in the class's own scope rather than the caller's, so it keeps running after
        // invoke has returned.
        jobSecondInstances = coroutineScope.launch {
            // The fast result is handed to the resolver as previous results for this second pass.
            val instancesResult = resolveBasicInstances(waterfall, instancesResultFast)
            val loadResult = createLoadResult(instancesResult, waterfall, instancesResultFast)
            // If the basic waterfall did not fill, the fast loadable stays the one served.
            val basicLoadable = instancesResult.loadable ?: instanceFastLoadable
            // A job cancelled by consumed() stops here, because consumed() has already reported
            // its own result.
            if (!isActive) return@launch

            // Only a successful basic result notifies its eCPM and may replace the fast ad.
            if (instancesResult.isSuccess) {
                notifierEcpmService.notifiedUpdate(
                    placementId,
                    instancesResult.instanceSuccess!!.information.ecpm
                )
                destroyFastInstance(instancesResult.loadable, instanceFastLoadable)
            }

            // Does nothing when waterfallLoaded is null.
            waterfallLoaded?.update(basicLoadable, loadResult)
            loadResultNotifier.onLoadResult(loadResult)
        }
    }

    private fun destroyFastInstance(basicLoadable: Loadable?, fastLoadable: Loadable) {
        // The fast ad is destroyed only when it is not equal to the basic winner, so an ad that is
        // still served is never destroyed.
        if (fastLoadable != basicLoadable) fastLoadable.destroy()
    }

    /**
     * The filled waterfall becomes the main one. A basic fill gives BASIC main with the fast
     * attempts as extras; otherwise FAST main with the basic attempts as extras.
     */
    private suspend fun createLoadResult(
        instancesResult: WaterfallInstancesResult,
        waterfall: Waterfall,
        instancesResultFast: WaterfallInstancesResult
    ) = if (instancesResult.loadable != null) {
        createWinBasicLoadResult(waterfall, instancesResult, instancesResultFast)
    } else {
        createWinFastLoadResult(waterfall, instancesResultFast, instancesResult)
    }

    private suspend fun resolveBasicInstances(
        waterfall: Waterfall,
        previousResults: WaterfallInstancesResult? = null
    ): WaterfallInstancesResult {
        instanceResolverFactory?.run { instanceResolver = createInstanceResolver() }
        val instancesResult =
            instanceResolver.resolve(waterfall, waterfall.instances, previousResults)
        // Stats are saved on every basic resolution, foreground or background, before the result
        // is used.
        saveStats(instancesResult)
        return instancesResult
    }

    /**
     * BASIC main with FAST secondary, where the fast result may be null when no fast pass ran.
     */
    internal suspend fun createWinBasicLoadResult(
        waterfall: Waterfall,
        instancesResultBasic: WaterfallInstancesResult,
        instancesResultFailFast: WaterfallInstancesResult?
    ): InternalLoadResult =
        createLoadResult(
            waterfall,
            WaterfallType.BASIC,
            instancesResultBasic,
            WaterfallType.FAST,
            instancesResultFailFast
        )

    internal suspend fun createWinFastLoadResult(
        waterfall: Waterfall,
        instancesResultFast: WaterfallInstancesResult,
        instancesResultFailBasic: WaterfallInstancesResult? = null
    ): InternalLoadResult =
        createLoadResult(
            waterfall,
            WaterfallType.FAST,
            instancesResultFast,
            WaterfallType.BASIC,
            instancesResultFailBasic
        )

    /**
     * The main result's instances become instances, and the secondary's become extraInstances, or
     * an empty list when there is none. The impression timeout and viewability come from the main
     * result's winning configuration, and the stats are read fresh on each call.
     */
    private suspend fun createLoadResult(
        waterfall: Waterfall,
        waterfallTypeMain: WaterfallType,
        instancesResultMain: WaterfallInstancesResult,
        waterfallTypeSecondary: WaterfallType = WaterfallType.FAST,
        instancesResultSecondary: WaterfallInstancesResult? = null
    ): InternalLoadResult = InternalLoadResult(
        waterfallId = waterfall.id,
        instances = instancesResultMain.internalInstancesResult,
        extraInstances = instancesResultSecondary?.internalInstancesResult ?: emptyList(),
        lifecycleId = appendCircuitBreakerFlags(waterfall.lifecycleId, waterfall),
        extras = generateExtras(waterfall, instancesResultMain, waterfallTypeMain),
        stats = statsRepository.getAdStats(placementId, adType),
        customProperties = customProperties,
        notifyParams = waterfall.notifyParams,
        adConfiguration = AdConfiguration(
            autoRefresh = waterfall.autoRefresh,
            impressionTimeout = instancesResultMain.instanceSuccessConfiguration.getImpressionTimeout()
        ),
        viewabilityConfiguration = instancesResultMain.instanceSuccessConfiguration?.viewabilityConfiguration,
        waterfallTypeMain,
        waterfallTypeSecondary
    )

    /**
     * For example, lifecycleId "abc" with notifyParams["cached_waterfall"] equal to Boolean true
     * gives "abc-cached". Any other value, including the string "true", leaves it unchanged.
     */
    private fun appendCircuitBreakerFlags(lifecycleId: String, waterfall: Waterfall) = buildString {
        append(lifecycleId)
        if (waterfall.notifyParams?.get("cached_waterfall") == true) {
            append("-cached")
        }
    }

    private fun saveStats(instancesResultBasic: WaterfallInstancesResult) {
        // Only a success with a non-null instanceSuccess is recorded, and its latency is truncated
        // to whole milliseconds.
        if (instancesResultBasic.isSuccess) {
            instancesResultBasic.instanceSuccess?.let {
                statsRepository.addWaterfallResult(
                    StatsWaterfallResult(
                        placementId,
                        adType.value,
                        it.information.name,
                        it.information.ecpm,
                        it.latency.inWholeMilliseconds
                    )
                )
            }
        }
    }

    private suspend fun generateExtras(
        waterfall: Waterfall,
        result: WaterfallInstancesResult,
        waterfallType: WaterfallType,
    ): Map<String, Any> {
        // waterfall_type is always present. Every other key depends on shouldPopulateExtras.
        val extras = mutableMapOf<String, Any>("waterfall_type" to waterfallType.name)
        if (shouldPopulateExtras.not()) return extras
        extras["waterfall_confidence_timeout"] =
            if (waterfall.confidenceTimeout == Long.MAX_VALUE) -1L else waterfall.confidenceTimeout
        extras.putAll(getTrackingStats(statsRepository.getAdStats(placementId, adType)))
        // The attempt position is added only when the result succeeded and soft timeout is off.
        if (result.isSuccess && toggles.isInstanceSoftTimeoutEnabled == false) {
            extras.put("waterfall_attempt_position", result.attemptPosition)
        }
        // The notify params are added last, so they overwrite any earlier key with the same name,
        // including waterfall_type.
        waterfall.notifyParams?.run { extras.putAll(this) }
        return extras
    }

    private fun getTrackingStats(adStats: Map<String, Any>): Map<out String, Any> {
        val newMap = mutableMapOf<String, Any>()
        // Each key is renamed through AdStatsKeys.getTrackStatKey. If two keys map to the same
        // name, the later one wins.
        adStats.forEach { (key, value) ->
            newMap.put(AdStatsKeys.getTrackStatKey(key), value)
        }
        return newMap
    }

    private suspend fun createWaterfallRequest(
        bidResults: BidResult,
        statsMap: Map<String, Any>
    ) = waterfallRequestFactory.build(bidResults, customProperties, statsMap)

    /**
     * Called when the served ad is consumed. With soft timeout on, the resolver is only stopped
     * and its returned result is ignored.
     */
    override fun consumed() {
        if (toggles.isInstanceSoftTimeoutEnabled) {
            instanceResolver.stop()
        } else {
            // The qualified this is needed because the run receiver is the Job, not the class.
            this@ResolveWaterfall.jobSecondInstances?.run {
                // Nothing happens once the background job has finished, since it has already
                // reported its result.
                if (isActive) {
                    cancel()
                    this@ResolveWaterfall.jobSecondInstances = null
                    // Stopping the resolver returns the partial basic attempts, which become the
                    // extra instances of a FAST-main result.
                    val instancesResultFailBasic = instanceResolver.stop()

                    waterfallLoaded?.run {
                        val loadResult = loadResult.copy(
                            extraInstances = instancesResultFailBasic.internalInstancesResult,
                            waterfallType = WaterfallType.FAST,
                            extraInstanceType = WaterfallType.BASIC
                        )
                        update(loadable, loadResult)
                        // This replaces the report that the cancelled background job would have
                        // sent.
                        loadResultNotifier.onLoadResult(loadResult)
                    }
                }
            }
        }
    }

    /**
     * Must run before the request is built, because its stats map is passed into the waterfall
     * request.
     */
    internal suspend fun resolveStatsPreviousRequest(): Map<String, Any> {
        statsRepository.incrementRequestCount(placementId)
        return statsRepository.getAdStats(placementId, adType)
    }

    private fun initResolveWaterfallLogs(
        waterfall: Waterfall,
        fastImpressionInstances: List<WaterfallAdapterConfiguration>?
    ) {
        // The log messages are built by closure objects that receive the waterfall and this class.
        XMediatorLogger.info(Category.waterfall, ResolveWaterfallInitResolveWaterfallLogsClosure(waterfall, this))
        XMediatorLogger.debug(Category.waterfall, ResolveWaterfallInitResolveWaterfallLogsClosure2(waterfall, this))
        // The extra debug entry for fast instances is logged only when the waterfall has a
        // non-null fast list, even an empty one.
        fastImpressionInstances?.let { adapterConfigurations ->
            XMediatorLogger.debug(
                Category.waterfall,
                ResolveWaterfallInitResolveWaterfallLogsClosure3(waterfall, this, adapterConfigurations)
            )
        }
    }
}
