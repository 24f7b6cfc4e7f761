/*
 * Coordinates SDK start-up across repeated calls. initialize registers a remote logging appender
 * and then picks one path using the shared InitializationState. A call with a different app key is
 * rejected with ReInit. An already-started instance hands over any stored success. After a reset,
 * only mediation networks are set up again. Otherwise full setup runs. Full setup first
 * initializes DIComponent synchronously. Then, on one IO coroutine, it runs local logs, consent
 * resolver, logger metadata, device properties, strict mode, consent gathering and mediation
 * networks, in that order. Results come back through wrapped callbacks that record them in the
 * state before forwarding.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.domain.CustomKey
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.key
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.domain.logger.RemoteLoggingAppenderWrapper
import com.drabenex.xmediator.core.infrastructure.repositories.SharedPreferencesLoggerRepository
import com.drabenex.xmediator.core.domain.strictmode.StrictModeService
import com.drabenex.xmediator.core.infrastructure.api.interceptors.ResponseErrorLoggerInterceptor
import com.drabenex.xmediator.core.infrastructure.api.networking.OkHttpClientSupplier
import com.drabenex.xmediator.core.utils.AdvertisingIdRetriever
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Metadata
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.appenders.LocalLoggingAppender
import java.lang.ref.WeakReference
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient

class Initializer {

    /**
     * Holds the app key, flags and last results that every initialize call on this instance reads
     * and updates.
     */
    private val initializationState = InitializationState()
    /**
     * Kept so setupLogger can call update on the most recently built wrapper; it is replaced on
     * each initialize call.
     */
    private var remoteLoggerWrapper: RemoteLoggingAppenderWrapper? = null

    fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit,
    ) {
        // The wrapper is built and registered before any state check, so even rejected or repeated
        // calls have it in place.
        val wrapper = buildLoggerWrapper(activity, initSettings, appKey)
        remoteLoggerWrapper = wrapper
        XMediatorLogger.addLoggingAppender(wrapper)

        setupLogger()

        // Every result reaching the caller first triggers another update on the wrapper.
        val decoratedInitCallback: (InitResult) -> Unit = { result ->
            setupLogger()
            initCallback(result)
        }

        // The stored key is compared with the new one. For example, if key "A" is stored and a
        // call arrives with "B", the caller gets ReInit. No key is stored before the first call,
        // and none after a ReInit or RequestFailed result, so any key passes then.
        if (initializationState.initializedWithDifferentKey(appKey)) {
            XMediatorLogger.warning(Category.init, InitializerInitializeClosure(appKey))
            decoratedInitCallback(InitResult.Error.ReInit)
            return
        }

        initializationState.updateAppKey(appKey)

        // getAndSet returns the previous value, so only the first call since the last reset sees
        // false and goes on to start work.
        if (initializationState.getAndSetIsInitialized()) {
            initializationState.executeForPreviousInitialization(
                onResultPresent = InitializerInitializeClosure2(decoratedInitCallback, this, mediationCallback),
                onResultAbsent = InitializerInitializeClosure3,
            )
            return
        }

        // initialSetup is never reset. For example, if a first call ends with RequestFailed,
        // initialized returns to false while initialSetup stays true. A second call then takes the
        // retry path and skips DI and the one-time services.
        if (initializationState.getAndSetInitialSetup()) {
            retryXMediatorInit(
                activity = activity,
                initSettings = initSettings,
                appKey = appKey,
                initCallback = decoratedInitCallback,
                mediationCallback = mediationCallback,
            )
        } else {
            initialSetup(
                activity = activity,
                initSettings = initSettings,
                appKey = appKey,
                initCallback = decoratedInitCallback,
                mediationCallback = mediationCallback,
            )
        }
    }

    private fun initialSetup(
        activity: Activity,
        initSettings: InitSettings,
        appKey: String,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit,
    ) {
        // The local appender is only added during first setup, so verbose on a retried call has no
        // effect here.
        if (initSettings.verbose) XMediatorLogger.addLoggingAppender(LocalLoggingAppender())

        // DI runs synchronously before the coroutine because every step inside the coroutine reads
        // services from DIComponent.
        DIComponent.initialize(
            application = activity.application,
            appKey = appKey,
            sdkVersion = initSettings.clientVersion,
            okHttpClient = getOkHttpClient(OkHttpClientSupplier.okHttpClient()),
        )

        // The suspend steps run one after another, so each finishes before the next starts, and
        // mediation networks start last.
        CoroutineScope(Dispatchers.IO).launch {
            initLocalLogs()
            initConsentResolver()
            XMediatorLogger.info(Category.init, InitializerInitialSetupClosure1x1(appKey, initSettings))
            XMediatorLogger.debug(Category.init, InitializerInitialSetupClosure1x2(this@Initializer))
            // getUserId yields null for child-directed settings, so the metadata then falls back
            // to the xIfa value.
            setLoggerMetadata(activity.applicationContext, getUserId(initSettings))
            initializeDeviceProperties(activity)
            initializeStrictModeService()

            // Awaited before network initialization, so automated consent gathering, when enabled,
            // completes first.
            gatherUserConsentIfNecessary(initSettings, activity)
            initializeMediationNetworks(activity, initSettings, initCallback, mediationCallback)
        }
    }

    private fun retryXMediatorInit(
        activity: Activity,
        initSettings: InitSettings,
        appKey: String,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit,
    ) {
        XMediatorLogger.info(Category.init, InitializerRetryXMediatorInitClosure(appKey, initSettings))

        CoroutineScope(Dispatchers.IO).launch {
            initializeMediationNetworks(activity, initSettings, initCallback, mediationCallback)
        }
    }

    private suspend fun gatherUserConsentIfNecessary(settings: InitSettings, activity: Activity) {
        if (settings.consentInformation?.isCMPAutomationEnabled == true) {
            DIComponent.cmpAutomationService
                .runAutomatedConsentGathering(
                    activityWeakReference = WeakReference(activity),
                    application = activity.application,
                    consentInformation = settings.consentInformation
                )
        }
    }

    private fun initializeMediationNetworks(
        activity: Activity,
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit,
    ) {
        // The result is recorded before forwarding, so a later initialize call sees it, or sees
        // the reset made by a failure.
        val initResultCallback: (InitResult) -> Unit = {
            initializationState.updateInitResult(initResult = it)
            initCallback(it)
        }

        val mediationResultCallback: (MediationResult) -> Unit = {
            initializationState.updateMediationResult(mediationResult = it)
            mediationCallback(it)
        }

        // createInitialize returns a function, which is invoked at once with the settings and the
        // recording callbacks.
        DIComponent.createInitialize(
            context = activity,
            test = initSettings.test,
            verbose = initSettings.verbose
        )(initSettings, initResultCallback, mediationResultCallback)
    }

    /**
     * newBuilder derives a separate client, leaving the supplied one unchanged. The new client
     * adds an error-logging interceptor and an in-memory cookie jar that accepts every cookie.
     */
    private fun getOkHttpClient(okHttpClient: OkHttpClient): OkHttpClient {
        val builder = okHttpClient.newBuilder()
        builder.addInterceptor(ResponseErrorLoggerInterceptor())

        val cookieManager = CookieManager().apply { setCookiePolicy(CookiePolicy.ACCEPT_ALL) }
        val cookieJar = JavaNetCookieJar(cookieManager)
        return builder.cookieJar(cookieJar).build()
    }

    private suspend fun initializeDeviceProperties(activity: Activity) {
        // coroutineScope suspends until all work started inside the closure finishes, so device
        // properties are ready before strict mode starts.
        coroutineScope(InitializerInitializeDevicePropertiesClosure2(activity, this))
    }

    /**
     * Any lifecycle state below STARTED, such as CREATED, is reported as background.
     */
    internal fun getAppVisibility() =
        if (ProcessLifecycleOwner.get().lifecycle.currentState < Lifecycle.State.STARTED)
            "background"
        else
            "foreground"

    private fun initializeStrictModeService() {
        if (XMediatorToggles.detectStrictModeViolationsEnabled) {
            StrictModeService().initialize()
        }
    }

    private suspend fun initLocalLogs() = DIComponent.localLogsService.init()

    internal suspend fun initializeAdvertisingId(activity: Activity) {
        // The application context is cast to Application. The retrieved id is stored as a custom
        // device property with LOW info level.
        val advertisingId = AdvertisingIdRetriever().retrieveAdvertisingId(activity.applicationContext as Application)
        DeviceProperties.addCustomProperty(
            property = key(CustomKey.ADS_IFA) to advertisingId,
            infoLevel = InfoLevel.LOW
        )
    }

    /**
     * Does nothing until a mediation result has been recorded.
     */
    internal fun notifyMediationIfNeeded(mediationCallback: (MediationResult) -> Unit) {
        initializationState.executeIfMediationResult(InitializerNotifyMediationIfNeededClosure(mediationCallback))
    }

    private suspend fun setLoggerMetadata(context: Context, userId: String?) {
        // The user id falls back in order: explicit id, then the xIfa provider, then an empty
        // string.
        XMediatorLogger.setMetadata(
            Metadata(
                country = context.getDeviceCountry(),
                userId = userId ?: DIComponent.xIfaProvider.provide() ?: ""
            )
        )
    }

    private fun setupLogger() {
        remoteLoggerWrapper?.update()
    }

    private fun buildLoggerWrapper(
        activity: Activity,
        initSettings: InitSettings,
        appKey: String,
    ) = RemoteLoggingAppenderWrapper(
        repository = SharedPreferencesLoggerRepository(
            context = activity.applicationContext,
            userId = getUserId(initSettings),
            appKey = appKey,
        )
    )

    /**
     * A child-directed flag suppresses the user id even when one was supplied. A null
     * consentInformation counts as not child-directed.
     */
    private fun getUserId(initSettings: InitSettings) = if (initSettings.consentInformation?.isChildDirected == true) {
        null
    } else {
        initSettings.userProperties?.userId
    }

    /**
     * Before Android N the single configuration locale is used; from N on, the first entry of the
     * locale list. A missing value gives an empty string.
     */
    private fun Context.getDeviceCountry(): String = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        resources.configuration?.locale?.country
    } else {
        resources.configuration?.locales?.get(0)?.country
    } ?: ""

    private fun initConsentResolver() = DIComponent.consentResolver.init()

    private class InitializationState {
        private val initialized: AtomicBoolean = AtomicBoolean(false)
        private val initialSetup: AtomicBoolean = AtomicBoolean(false)
        private var initializingAppKey: String? = null
        private var success: InitResult.Success? = null
        private var mediationResult: MediationResult? = null

        // Atomically returns the previous value and sets the flag to true.
        fun getAndSetIsInitialized() = initialized.getAndSet(true)

        fun getAndSetInitialSetup() = initialSetup.getAndSet(true)

        // Returns false when no key is stored, so only a stored, different key counts as a
        // mismatch.
        fun initializedWithDifferentKey(appKey: String) =
            initializingAppKey?.let { it != appKey } ?: false

        fun updateAppKey(appKey: String) {
            initializingAppKey = appKey
        }

        // ReInit and RequestFailed clear the key and the initialized flag, so a later call can
        // retry, even with another key. Success is stored for repeat callers. Any other result
        // leaves the state unchanged, so initialized stays true.
        fun updateInitResult(initResult: InitResult) {
            when (initResult) {
                InitResult.Error.ReInit, InitResult.Error.RequestFailed -> {
                    initializingAppKey = null
                    initialized.set(false)
                }

                is InitResult.Success -> {
                    success = initResult
                }

                else -> {}
            }
        }

        // Only the latest mediation result is kept.
        fun updateMediationResult(mediationResult: MediationResult) {
            this.mediationResult = mediationResult
        }

        fun executeIfMediationResult(block: (MediationResult) -> Unit) {
            mediationResult?.let(block)
        }

        fun executeForPreviousInitialization(
            onResultPresent: (InitResult.Success) -> Unit,
            onResultAbsent: () -> Unit,
        ) {
            // Exactly one of the two blocks runs: onResultPresent if a success is stored,
            // otherwise onResultAbsent.
            success?.let { onResultPresent(it) } ?: onResultAbsent()
        }
    }
}
