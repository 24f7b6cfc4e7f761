/*
 * Runs SDK start-up as a single coroutine on an IO-backed scope. It starts global stats and
 * lifecycle logging, stores consent and user properties, fetches an initialization configuration,
 * and then branches on the result. On error it records the failure for the debugging suite, logs
 * it, and hands it to the init callback on the main dispatcher. On success it applies the response
 * to session parameters, stats, remote config, consent and the waterfall cache, enables error
 * tracking, and reports success. It then initializes mediation networks, reports their outcome,
 * and may start the ad buffer and gesture detection, with most steps gated by XMediatorToggles
 * flags read at call time.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.buffer.AdBufferService
import com.drabenex.xmediator.core.domain.buffer.entities.BufferConfiguration
import com.drabenex.xmediator.core.domain.consent.ConsentInformationRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams
import com.drabenex.xmediator.core.domain.initialization.entities.toInitPartner
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.domain.logger.LocalLogsService
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.GlobalStatService
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettingsRepository
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallCache
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.AnrHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.CrashHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.action.SendErrors
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.domain.context.MediationActivity
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * All collaborators are injected. The Activity is held only through a WeakReference, so this class
 * never keeps it alive: each use either checks the reference or passes it along. The scope
 * defaults to a fresh CoroutineScope on the IO dispatcher.
 */
class Initialize internal constructor(
    private val sessionManager: SessionManager,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val initializationRequestFactory: InitializationRequestFactory,
    private val mediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val initializationRepository: InitializationRepository,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity>,
    internal val timeProvider: TimeProvider,
    private val statsRepository: StatsRepository,
    private val userPropertiesService: UserPropertiesService,
    private val coroutineScope: CoroutineScope = CoroutineScope(coroutineDispatchers.IO),
    private val crashHandler: CrashHandler,
    private val anrHandler: AnrHandler,
    private val sendErrors: SendErrors,
    private val appLifecycleLogger: AppLifecycleLogger,
    private val consentRepository: ConsentInformationRepository,
    private val adBufferService: AdBufferService,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val waterfallCache: WaterfallCache,
    private val xIfaProvider: XIfaProvider,
    private val localLogsService: LocalLogsService,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val appDetails: AppDetails,
    private val testDeviceSettingsRepository: TestDeviceSettingsRepository,
    private val gestureDetector: GestureDetector,
    private val dataStore: DataStore<Preferences>,
    private val globalStatService: GlobalStatService
) {
    // Returns the launched Job, so callers can join or cancel the whole start-up. On the paths
    // shown, initCallback runs once, with either the error or the success. mediationCallback runs
    // only on the success path. Both callbacks are switched onto the main dispatcher.
    operator fun invoke(
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit
    ): Job = coroutineScope.launch {
        globalStatService.start()
        subscribeToAppLifecycle()

        // The data store is handed to the consent repository ahead of every consent call in this
        // method, including the save and the child-directed cleanup below.
        consentRepository.setDataStore(dataStore)
        updateConsent(initSettings.consentInformation)
        updateUserProperties(initSettings.userProperties)

        // The request is built from the placement ids only. Consent and user properties were
        // stored just above, before the fetch starts.
        val initializationRequest = initializationRequestFactory.build(initSettings.placementIds)
        val initResult = fetchInitConfigurations(initializationRequest)

        // Runs after the fetch whatever its outcome, so the cleanup happens on both the error and
        // the success path.
        if (XMediatorToggles.isCleanSavedIsChildDirectedEnabled) {
            consentRepository.cleanSavedIsChildDirected()
        }

        // Placed before the branch, so the debugging suite receives app details even when
        // initialization fails.
        setUpDebuggerSuiteAppDetails(appDetails)

        if (initResult is Either.Error) {
            logInitMessageFailure()

            setUpDebuggerSuiteInitializationError(initResult.error)

            XMediatorLogger.error(Category.init, InitializeInvokeClosure1x1(initResult))
            // return@launch ends the coroutine here, so no configuration, error tracking, network
            // init or buffer step runs after a failed fetch.
            withContext(coroutineDispatchers.main, InitializeInvokeClosure1x2(initCallback, initResult))
            return@launch
        }

        (initResult as? Either.Success)?.let { response ->
            enableLocalLogs(response.value)

            // The success message is logged only after the response has updated local logs.
            logInitMessageSuccess()
            // Suspends until the mediation activity exists, so the configuration below is applied
            // only after that wait.
            initMediationActivity()
            setupInitConfigurations(response.value)

            setupErrorTracking()
            XMediatorLogger.info(Category.init, InitializeInvokeClosure1x3)
            // The app is told initialization succeeded before any network has been initialized.
            // Network results arrive later through mediationCallback.
            withContext(coroutineDispatchers.main, InitializeInvokeClosure1x4(initCallback, initResult))

            // Suspends until the network initialization closure and every coroutine it starts have
            // finished.
            val mediationResult = initializeNetworks(response.value)

            XMediatorLogger.info(Category.init, InitializeInvokeClosure1x5(mediationResult, this@Initialize))
            withContext(coroutineDispatchers.main, InitializeInvokeClosure1x6(mediationCallback, mediationResult))

            // The buffer starts only after the mediation callback has been delivered.
            startBufferService(initSettings, response.value.bufferConfiguration)

            setUpDebuggerSuiteInitializationSuccessful(response.value)
        }
    }

    // Waits for the mediation activity to be created before dropping the default one
    private suspend fun initMediationActivity() {
        // If the Activity has already been collected, nothing is created and the default activity
        // stays enabled.
        val activity = activityWeakReference.get() ?: return

        if (XMediatorToggles.useMediationActivity) {
            MediationActivity.createAndWait(activity)
            // The default activity is disabled only after createAndWait returns, so there is never
            // a moment with neither activity available.
            DIComponent.disableDefaultActivity()
        }
    }

    private fun startBufferService(
        initSettings: InitSettings,
        bufferConfiguration: BufferConfiguration?
    ) {
        // Any failing step yields null and the buffer is not started. That happens when the
        // configuration is null, when the buffer toggle is off, or when there are zero placement
        // configurations (for example, an empty list with the toggle on).
        bufferConfiguration
            ?.takeIf { XMediatorToggles.isBufferEnabled }
            ?.takeIf { it.placementsConfigurations.isNotEmpty() }
            ?.let {
                adBufferService.start(
                    initSettings.test,
                    initSettings.verbose,
                    activityWeakReference,
                    it
                )
            }
    }

    private suspend fun setUpDebuggerSuiteInitializationSuccessful(
        initResponse: InitResponse
    ) {
        // With the suite disabled, nothing below runs: no result is stored, no network is logged
        // and no gesture detection starts.
        if (XMediatorToggles.isDebuggerSuiteEnabled.not()) return

        debuggingSuiteRepository.setInitializationResult(
            initResponse.success()
        )

        logInAppTestingNetwork()

        // Shake detection starts only when the device is a test device and the shake toggle is on.
        // If either is false, no detector runs.
        val testDevice = testDeviceSettingsRepository.isTestDevice()
        if (testDevice && XMediatorToggles.isDebuggerSuiteShakeDetectionEnabled) {
            gestureDetector.start(activityWeakReference)
        }
    }

    private suspend fun logInAppTestingNetwork() {
        // This is the DIComponent from the drabenex package, not the imported one. When execute
        // returns null, nothing is logged.
        com.drabenex.xmediator.core.di.DIComponent.getSelectedNetwork.execute()?.let {
            XMediatorLogger.info(Category.debuggingSuite, InitializeLogInAppTestingNetworkClosure2(it))
        }
    }

    private fun setUpDebuggerSuiteAppDetails(appDetails: AppDetails) {
        if (XMediatorToggles.isDebuggerSuiteEnabled) {
            debuggingSuiteRepository.setAppDetails(appDetails)
        }
    }

    private fun setUpDebuggerSuiteInitializationError(error: InitResult.Error) {
        if (XMediatorToggles.isDebuggerSuiteEnabled) {
            debuggingSuiteRepository.setInitializationResult(
                error.error()
            )
        }
    }

    // A null ConsentInformation leaves any previously saved consent untouched.
    private suspend fun updateConsent(consentInformation: ConsentInformation?) {
        consentInformation?.let {
            consentRepository.save(it)
        }
    }

    private suspend fun subscribeToAppLifecycle() {
        appLifecycleLogger.subscribeToLifecycleEvents()
    }

    // Each flag is read once into a local, so the enable decisions and the send decision use the
    // same values. Stored errors are sent only when at least one of the two handlers was enabled.
    private fun setupErrorTracking() {
        val isCrashEnabled = XMediatorToggles.crashTrackingEnabled
        val isAnrEnabled = XMediatorToggles.anrTrackingEnabled
        if (isCrashEnabled) {
            crashHandler.enable()
        }
        if (isAnrEnabled) {
            anrHandler.enable()
        }
        if (isCrashEnabled || isAnrEnabled) {
            sendErrors.execute()
        }
    }

    // Null leaves the current user properties unchanged.
    private fun updateUserProperties(userProperties: UserProperties?) {
        userProperties?.let {
            userPropertiesService.update(it)
        }
    }

    private suspend fun fetchInitConfigurations(
        initializationRequest: InitializationRequest
    ): Either<InitResult.Error, InitResponse> {
        XMediatorLogger.debug(Category.init, InitializeFetchInitConfigurationsClosure2(initializationRequest))
        // Any repository error is collapsed into InitResult.Error.RequestFailed. The underlying
        // error is only logged as a warning and never reaches the caller.
        return when (val result = initializationRepository.find(initializationRequest)) {
            is Either.Error -> {
                XMediatorLogger.warning(Category.init, InitializeFetchInitConfigurationsClosure3x1(result.error))
                InitResult.Error.RequestFailed.error()
            }

            is Either.Success -> result.value.success()
        }
    }

    // coroutineScope returns only after every child started in the closure completes. It fails if
    // any child fails.
    private suspend fun initializeNetworks(initResponse: InitResponse): MediationResult =
        coroutineScope(InitializeInitializeNetworksClosure2(initResponse, this))

    // Writes the response into the shared SessionParamsRepositoryDefault object, which is global
    // rather than per instance, then initializes stats and saves the remote config.
    private suspend fun setupInitConfigurations(initResponse: InitResponse) {
        sessionManager.updateInactiveSessionTime(
            initResponse.maxSessionBackgroundTime
        )

        SessionParamsRepositoryDefault.setSessionId(initResponse.sessionId)
        SessionParamsRepositoryDefault.initParams =
            InitParams(
                initResponse.initTimeout,
                initResponse.auctionTimeout,
                initResponse.pacingSleepDuration
            )
        SessionParamsRepositoryDefault.statsParams = StatsParams.fromStats(initResponse.stats)
        SessionParamsRepositoryDefault.partners = initResponse.partners

        // The same retry configuration is assigned to both fields. When it is null, both keep
        // whatever values they already held.
        initResponse.retryLoadConfiguration?.let {
            SessionParamsRepositoryDefault.retryLoadConfiguration = it
            SessionParamsRepositoryDefault.fullscreenAdsRetryConfiguration = it
        }

        statsRepository.initLocalStore()
        remoteConfigRepository.save(initResponse.remoteConfig)

        // A null economic area leaves the consent repository's current value in place.
        initResponse.economicArea?.let {
            consentRepository.updateEconomicArea(it)
        }

        // Runs last, after the session parameters and remote config have been stored.
        clearCircuitBreakerCache()
    }

    internal suspend fun clearCircuitBreakerCache() {
        if (XMediatorToggles.isCleanWaterfallCacheEnabled) {
            waterfallCache.clean()
        }
    }

    // The default initTime is taken when the call is made. Callers can pass an earlier timestamp
    // to measure from that point. A provider lookup error becomes the network result directly, so
    // initIfRequired is never called for that partner.
    internal suspend fun attemptNetworkInit(
        partner: Partner,
        initTime: Long = timeProvider.nowInMilliseconds()
    ): NetworkInitResult {
        val networkInitResult = when (val wrapperResult = mediationNetworkWrapperProvider.get(partner.classname)) {
            is Either.Error -> wrapperResult.error.error()
            is Either.Success -> wrapperResult.value.initIfRequired(
                partner.toInitPartner(),
                application,
                activityWeakReference
            )
        }

        // Attaches the partner name to the outcome, whether it came from the lookup or from
        // initIfRequired.
        val result = NetworkInitResult.create(partner.name, networkInitResult)

        XMediatorLogger.debug(Category.init, InitializeAttemptNetworkInitClosure4x1(result, this, initTime))

        return result
    }

    private fun logInitMessageFailure() {
        // Unlike the success message, this is written to Logcat without checking
        // initMessageLogEnabled.
        val message = "X3M SDK initialization failure."
        Log.e("[WeldeDor]", message)
    }

    // Both lines, including the Xifa value, are logged only when initMessageLogEnabled is on.
    private suspend fun logInitMessageSuccess() {
        if (XMediatorToggles.initMessageLogEnabled) {
            Log.i("[WeldeDor]", "X3M SDK initialization success.")
            Log.i("[WeldeDor]", "Xifa: ${xIfaProvider.provide()}")
        }
    }

    private suspend fun enableLocalLogs(initResponse: InitResponse) {
        localLogsService.update(initResponse)
    }

    // A Success named "A" yields "A success". A Failure named "A" whose error message is "timeout"
    // yields "A failed with error timeout".
    internal fun toNetworkResultMessage(
        networkInitResult: NetworkInitResult
    ) = when (networkInitResult) {
        is NetworkInitResult.Success -> {
            "${networkInitResult.name} success"
        }

        is NetworkInitResult.Failure -> {
            "${networkInitResult.name} failed with error ${networkInitResult.error.message}"
        }
    }
}
