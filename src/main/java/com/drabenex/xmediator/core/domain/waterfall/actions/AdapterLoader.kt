/*
 * Loads one mediation network adapter for a waterfall entry. It looks up the cached network
 * wrapper by class name, initializes that network on the main dispatcher, then builds a Loadable
 * from a copy of the config whose params lose the local prebid id key and gain this loader's
 * instance keys. It then suspends until the Loadable reports back. load returns the outcome and
 * bounds both phases with a TimeControl. loadWithListener reports through an AdapterResultListener
 * under a TimeControlWithTimeoutBlock and keeps the Loadable in a field so destroy can release it
 * later. In both paths a failed load destroys the Loadable, and every result carries the measured
 * latency and the config.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeControl
import com.drabenex.xmediator.core.domain.core.TimeControlWithTimeoutBlock
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.infrastructure.repositories.LocalParamsPrebidRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Holds the dependencies for one ad instance; uuid prefixes every log line and is written into the
 * adapter params under AD_INSTANCE_UUID.
 */
internal class AdapterLoader(
    private var uuid: String,
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val dispatchers: CoroutineDispatchers,
    internal val application: Application,
    internal val activityWeakReference: WeakReference<Activity>,
    internal val runOnMainThread: (() -> Unit) -> Unit = { Handler(Looper.getMainLooper()).post(it) },
    private val loadableFactory: LoadableFactory,
    private val timeProvider: TimeProvider
) {

    // Only loadAdapterWithTimeout sets this, and it is cleared when that load fails or when
    // destroy runs; load never assigns it, so destroy does nothing after a load call.
    private var loadable: Loadable? = null

    /**
     * This method tries to load the adapter for a specific mediation within the provided timeout. If the adapter load fails,
     * the listener will be called with the appropriate error.
     *
     * @param config Adapter configuration to be loaded.
     * @param listener Listener to be called when an adapter load is finished.
     * @param timeControl Timeout control for the adapter loading.
     */
    suspend fun loadWithListener(
        config: WaterfallAdapterConfiguration,
        listener: AdapterResultListener,
        timeControl: TimeControlWithTimeoutBlock = TimeControlWithTimeoutBlock(config.timeout)
    ) {
        XMediatorLogger.debug(Category.adapterLoader) { "($uuid) ${config.name} (iid:${config.id}) $config" }
        // The timeout block is started with this loader and the config before the start timestamp
        // is taken and before any network work begins.
        timeControl.run(AdapterLoaderLoadWithListenerClosure3(listener, this, config))
        // Latency is the wall time from here to the end of the chain; a start at 1000 ms and an
        // end at 1350 ms gives a loadTime of 350 ms.
        val initTimeStamp = timeProvider.nowInMilliseconds()

        val result =
            cachingMediationNetworkWrapperProvider[config.classname]
                .flatMap {
                    // The Unit result of initialization is mapped back to the wrapper, so the next
                    // step receives the wrapper itself.
                    initializeNetwork(it, config).map { _ -> it }
                }
                .flatMap {
                    log(config) { "Network initialized, creating loadable" }
                    // The prebid id key is filtered out after the lookup, so it is never forwarded
                    // to the adapter.
                    val params = getParams(config)
                        .filterKeys { key -> key != LocalParamsPrebidRepository.LOCAL_PARAMS_ID_KEY }

                    // The params go into a new HashMap, and the three instance keys overwrite any
                    // entries with the same names; config.copy leaves the caller's config
                    // unchanged.
                    loadableFactory
                        .create(it, config.copy(params = HashMap(params).also {
                            it[AD_INSTANCE_UUID] = uuid
                            it[AD_INSTANCE_PARTNER_NAME] = config.name
                            it[AD_INSTANCE_IID] = config.id
                        }), application, activityWeakReference)
                }
                .flatMap {
                    loadAdapterWithTimeout(it, config, timeControl, listener)
                }

        val now = timeProvider.nowInMilliseconds()
        val loadTime = Duration.fromMilliseconds(now - initTimeStamp)
        // Exactly one listener method is called, with a Failure or a Success built from the same
        // measured loadTime.
        notifyResult(result.toLoadResult(config, loadTime), listener)
    }

    // The reported latency is the configured timeout, not a measured time.
    internal fun createInitTimeoutError(config: WaterfallAdapterConfiguration) =
        AdapterLoadResult.Failure(config.timeout, AdapterLoadError.InitTimeout, config)

    /**
     * Call this method to destroy an adapter that has been loaded before. If not loaded, it will do nothing.
     */
    suspend fun destroy() {
        // destroyAdapter runs before the field is cleared, so the adapter is released on the main
        // dispatcher first.
        loadable?.let { destroyAdapter(it) }
        loadable = null
    }

    private fun notifyResult(
        waterfallActionResult: Either<AdapterLoadResult.Failure, AdapterLoadResult.Success>,
        callback: AdapterResultListener
    ) {
        if (waterfallActionResult is Either.Success) {
            callback.onSuccess(waterfallActionResult.value)
        } else if (waterfallActionResult is Either.Error) {
            callback.onFailure(waterfallActionResult.error)
        }
    }

    private suspend fun loadAdapterWithTimeout(
        loadable: Loadable,
        config: WaterfallAdapterConfiguration,
        timeControl: TimeControlWithTimeoutBlock,
        callback: AdapterResultListener
    ): Either<AdapterLoadError, Pair<Loadable, String?>> {
        // The field is set before loading starts, so destroy can reach the Loadable while its load
        // is still pending.
        this.loadable = loadable
        // The timeout callback is replaced now that a Loadable exists.
        timeControl.setCallback(AdapterLoaderLoadAdapterWithTimeoutClosure2(callback, this, config))

        // A failed load destroys the loadable; the load error is kept unless the destroy itself fails
        return when (val result = loadAdapter(loadable)) {
            is Either.Error -> destroyAdapter(loadable).also { this.loadable = null }.flatMap { error(result.error) }
            is Either.Success -> success(result.value)
        }
    }

    // Like createInitTimeoutError, this uses config.timeout as the latency but marks the error as
    // Timeout.
    internal fun createTimeoutError(config: WaterfallAdapterConfiguration) =
        AdapterLoadResult.Failure(config.timeout, AdapterLoadError.Timeout, config)

    /**
     * This method tries to load the adapter for a specific mediation within the configuration's timeout.
     *
     * @param config Adapter configuration to be loaded.
     * @return The result of the process, either a failure AdapterLoadResult.Failure or an AdapterLoadResult.Success
     */
    suspend fun load(config: WaterfallAdapterConfiguration): Either<AdapterLoadResult.Failure, AdapterLoadResult.Success> {
        // A fresh TimeControl is built for each call, and its elapsed time becomes the result's
        // latency.
        val timeout = TimeControl(config.timeout, timeProvider)

        XMediatorLogger.debug(Category.adapterLoader) { "($uuid) ${config.name} (iid:${config.id}) $config" }

        return cachingMediationNetworkWrapperProvider[config.classname]
            .flatMap { wrapper ->
                timeout.run(AdapterLoadError.InitTimeout) { initializeNetwork(wrapper, config) }.map { _ -> wrapper }
            }
            .flatMap {
                log(config) { "Network initialized, creating loadable" }
                val params = getParams(config)
                    .filterKeys { key -> key != LocalParamsPrebidRepository.LOCAL_PARAMS_ID_KEY }

                loadableFactory
                    .create(it, config.copy(params = HashMap(params).also {
                        it[AD_INSTANCE_UUID] = uuid
                        it[AD_INSTANCE_PARTNER_NAME] = config.name
                        it[AD_INSTANCE_IID] = config.id
                    }), application, activityWeakReference)
            }
            .flatMap { loadable ->
                // A failed load destroys the loadable; the load error is kept unless the destroy itself fails
                when (val result = timeout.run { loadAdapter(loadable) }) {
                    is Either.Error -> destroyAdapter(loadable).flatMap { error(result.error) }
                    is Either.Success -> success(result.value)
                }
            }
            .toLoadResult(config, timeout.elapsedTime())
    }

    // A missing key or a non-String value falls back to an empty id; the repository is given the
    // config's full params along with that id.
    private fun getParams(config: WaterfallAdapterConfiguration) = LocalParamsPrebidRepository.getAndForget(
        config.params[LocalParamsPrebidRepository.LOCAL_PARAMS_ID_KEY] as? String ?: "",
        config.params
    )

    // Initialization always switches to the main dispatcher, whatever the caller's context.
    internal suspend fun initializeNetwork(
        wrapper: MediationNetworkWrapper,
        config: WaterfallAdapterConfiguration,
    ): Either<AdapterLoadError, Unit> =
        withContext(dispatchers.main, AdapterLoaderInitializeNetworkClosure2(wrapper, config, this))

    internal suspend fun loadAdapter(
        loadable: Loadable,
    ): Either<AdapterLoadError, Pair<Loadable, String?>> =
        withContext(dispatchers.main) {
            // awaitLoad runs on the main dispatcher, so loadable.load and the listener setup
            // happen on that thread.
            awaitLoad(loadable)
        }

    // The return type is always Success, so in the failure branches flatMap always goes on to
    // return the original load error.
    private suspend fun destroyAdapter(loadable: Loadable): Either.Success<Nothing, Unit> =
        withContext(dispatchers.main, AdapterLoaderDestroyAdapterClosure2(loadable))

    // On success, the pair's Loadable and optional String become the Success fields. Each outcome
    // is logged before it is returned.
    private fun Either<AdapterLoadError, Pair<Loadable, String?>>.toLoadResult(
        config: WaterfallAdapterConfiguration,
        latency: Duration
    ): Either<AdapterLoadResult.Failure, AdapterLoadResult.Success> =
        when (this) {
            is Either.Error ->
                error(
                    AdapterLoadResult.Failure(
                        latency,
                        this.error,
                        config
                    ).also { log(config) { "Adapter load failed: ${this.error}" } }
                )

            is Either.Success ->
                success(
                    AdapterLoadResult.Success(
                        latency,
                        this.value.first,
                        this.value.second,
                        config
                    ).also { log(config) { "Adapter loaded" } }
                )
        }

    // The message lambda is passed inside the logger's own lambda, so message() is built only if
    // the logger evaluates it.
    private fun log(config: WaterfallAdapterConfiguration, message: () -> String) {
        XMediatorLogger.info(Category.adapterLoader) { "($uuid) ${config.name} (iid:${config.id}) ${message()}" }
    }

    private suspend fun awaitLoad(
        loadable: Loadable
    ): Either<AdapterLoadError, Pair<Loadable, String?>> =
        suspendCancellableCoroutine { continuation ->
            loadable.loadListener = AdapterLoaderAwaitLoadClosure2x1(loadable, continuation)

            // An exception thrown by load() resumes with Unexpected; the warning log holds only
            // the message, and the stack trace goes to the debug log.
            runCatching { loadable.load() }
                .onFailure { throwable ->
                    continuation.resume(error(AdapterLoadError.Unexpected))
                    XMediatorLogger.warning { "Exception caught: ${throwable.message}" }
                    XMediatorLogger.debug { throwable.stackTraceToString() }
                }

            // The cancellation handler is registered after load() has been called, with the
            // Loadable and this loader.
            continuation.invokeOnCancellation(AdapterLoaderAwaitLoadClosure2x4(loadable, this))
        }
}

/**
 * These three keys are added to every adapter's params by both load paths.
 */
internal const val AD_INSTANCE_PARTNER_NAME = "ad_instance_partner_name"
internal const val AD_INSTANCE_UUID = "ad_instance_uuid"
internal const val AD_INSTANCE_IID = "ad_instance_iid"

/**
 * The category is private to this file and exposed only through the adapterLoader extension below.
 */
private val logCategory = Category("ADAPTER-LOADER")

internal val Category.Companion.adapterLoader: Category
    get() = logCategory


/**
 * Posts the block to the main looper like the constructor's default runOnMainThread, but this
 * top-level function takes no part in the class's own calls.
 */
internal fun runOnMainThread(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post { block() }
}
