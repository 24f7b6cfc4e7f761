/*
 * Acts as the SDK's single service locator, holding process-wide services and building every
 * per-placement ad object and debugging-suite view model from them. initialize() must run before
 * ad creation, because the Application getter and isInitialized() depend on the values it stores.
 * Most services are created on first read by the initializer passed to lazy, and the same instance
 * is then handed to every consumer, so objects built in different calls share repositories,
 * providers and caches. Each banner, interstitial or rewarded ad gets its own short UUID, logger
 * and notifier service, wired to those shared services. Several choices are made when a factory
 * method runs, not when this object starts: the time provider, the waterfall repository, the retry
 * configuration and the bidder banner size.
 */
package com.drabenex.xmediator.core.di

import android.app.Activity
import android.app.Application
import android.content.Context

import com.drabenex.xmediator.consent.ConsentResolverInternal
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.banner.BannerLifecycleHandler
import com.drabenex.xmediator.core.domain.banner.BannerViewInflater
import com.drabenex.xmediator.core.domain.banner.Timer
import com.drabenex.xmediator.core.domain.buffer.AdBufferServiceDefault
import com.drabenex.xmediator.core.domain.cmp.CMPAutomationService
import com.drabenex.xmediator.core.domain.consent.ChildDirectedClearProcessor
import com.drabenex.xmediator.core.domain.consent.ConsentInformationRepository
import com.drabenex.xmediator.core.domain.consent.LocalCMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.RetryLoadConfiguration
import com.drabenex.xmediator.core.domain.core.StandardClockTimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.UptimeClockTimeProvider
import com.drabenex.xmediator.core.domain.fullscreen.Fullscreen
import com.drabenex.xmediator.core.domain.fullscreen.ResolveShowableAd
import com.drabenex.xmediator.core.domain.initialization.InitializationRequestFactory
import com.drabenex.xmediator.core.domain.initialization.Initialize
import com.drabenex.xmediator.core.domain.initialization.Initializer
import com.drabenex.xmediator.core.domain.initialization.RemoteConfigRepository
import com.drabenex.xmediator.core.domain.initialization.SessionManager
import com.drabenex.xmediator.core.domain.logger.LocalLogsService
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.ServerBidderAdapterFactory
import com.drabenex.xmediator.core.domain.stats.StatsRepositoryDefault
import com.drabenex.xmediator.core.domain.tracking.AdNotifierProvider
import com.drabenex.xmediator.core.domain.tracking.GlobalStatService
import com.drabenex.xmediator.core.domain.tracking.LoadResultNotifier
import com.drabenex.xmediator.core.domain.tracking.NotificationPayloadFactory
import com.drabenex.xmediator.core.domain.tracking.NotifierRepository
import com.drabenex.xmediator.core.domain.tracking.NotifierService
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettingsRepository
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesServiceDefault
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoaderFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.BannerLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.InterstitialLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfall
import com.drabenex.xmediator.core.domain.waterfall.actions.RewardedLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallCache
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceResolver
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceResolverDefault
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceResolverFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBidsDefault
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequestFactory
import com.drabenex.xmediator.core.infrastructure.api.InitializationApi
import com.drabenex.xmediator.core.infrastructure.api.NotifierApi
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerConfigurationDTO
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.AnrHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorAttributionService
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorMessageBuilder
import com.drabenex.xmediator.core.infrastructure.errortracking.common.repository.DefaultRulesRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.CrashHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.FileErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.action.SendErrors
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportsApi
import com.drabenex.xmediator.core.infrastructure.errortracking.nativecrash.infrastructure.AndroidNativeCrashesRepository
import com.drabenex.xmediator.core.infrastructure.prebid.BannerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.BannerServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.RewardedBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.RewardedServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.providers.AdapterVersionsProvider
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.PrebidPartnersRepository
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.short
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetTestableNetworks
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.SaveSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingContract
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NotInitializedInAppNetworkTestingViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuContract
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view.CMPVendorsViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsentService
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action.GetAppInfo
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action.GetNetworksInfo
import com.weldedor.android.xmediator.core.debuggingsuite.report.infrastructure.InMemoryNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.IntegrationReportContract
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.IntegrationReportNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.IntegrationReportViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.ImageDownloader
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService

import java.lang.ref.WeakReference
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

import okhttp3.OkHttpClient

import retrofit2.Retrofit

/**
 * Singleton container whose members are all reached through the object itself. Each lazy member
 * uses Kotlin's default synchronized lazy, so its initializer runs at most once per process unless
 * it throws, in which case the next read tries again.
 */
@Suppress("DEPRECATION")
object DIComponent {

    /**
     * Null until initialize() runs; every read of the application property before that fails.
     */
    private var nullableApplication: Application? = null
    /**
     * Throws IllegalStateException with the message below when initialize() has not stored an
     * Application, so anything that reads it, including createInstanceResolverFactory and
     * createAdapterLoader, needs initialize() to have run first.
     */
    internal val application: Application
        get() = nullableApplication ?: error("Application should not be null. Make sure to call XMediator.initialize() before requesting any ads.")

    /**
     * Set only by initialize(); isInitialized() checks this field, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var appKey: String
    /**
     * Like appKey, this throws on read until initialize() assigns it.
     */
    internal lateinit var okHttpClient: OkHttpClient
    /**
     * Holds the sdkVersion passed to initialize(), which callers may leave null.
     */
    internal var clientVersion: String? = null

    /**
     * Becomes true once initialize() has assigned appKey. Because nullableApplication is set one
     * line earlier, a true result on the same thread means the application getter will not throw.
     * The debugging-suite factories use this to choose between real and placeholder view models.
     */
    fun isInitialized() = this::appKey.isInitialized

    /**
     * Created on first read and then shared by every caller.
     */
    internal val imageDownloader: ImageDownloader by lazy(DIComponentImageDownloaderClosure2)

    internal val cmpAutomationService: CMPAutomationService by lazy(DIComponentCmpAutomationServiceClosure2)

    /**
     * Stores the caller's Application, key, version and HTTP client before touching any lazily
     * built service, so those values are already in place when the services' initializers run. If
     * it is called again, the stored fields are replaced, but lazy values that were already
     * computed are not rebuilt.
     */
    fun initialize(application: Application, appKey: String, sdkVersion: String?, okHttpClient: OkHttpClient) {
        nullableApplication = application
        this.appKey = appKey
        this.clientVersion = sdkVersion
        this.okHttpClient = okHttpClient

        // Reading sessionManager here forces its lazy creation and hands that single instance to
        // SessionParamsRepositoryDefault, so both refer to the same session manager.
        SessionParamsRepositoryDefault.sessionManager = sessionManager
        // The stats repository is initialized with the Application only when the device-properties
        // toggle is on; otherwise it is still created lazily elsewhere but never gets this call.
        if (XMediatorToggles.devicePropertiesEnabled) {
            statsRepository.initialize(application)
        }

        // A provider is always built from the application context and replaces any earlier one,
        // but its init() runs only when the adapter-versions toggle is on, so with the toggle off
        // the field is non-null yet uninitialized.
        adaptersVersionProvider = AdapterVersionsProvider(application.applicationContext).apply {
            if (XMediatorToggles.adapterVersionsEnabled) {
                init()
            }
        }
    }

    /**
     * Exposed as the UserPropertiesService interface, separate from the concrete default held
     * below.
     */
    internal val userPropertiesServiceExternal: UserPropertiesService by lazy(DIComponentUserPropertiesServiceExternalClosure2)

    /**
     * This concrete service is the one passed into the initialization, waterfall, error and
     * notification payload factories.
     */
    internal val userPropertiesService: UserPropertiesServiceDefault by lazy(DIComponentUserPropertiesServiceClosure2)

    /**
     * Consent repository used by Initialize and by the debugging suite's app-info and consent
     * actions.
     */
    internal val consentRepository: ConsentInformationRepository by lazy(DIComponentConsentRepositoryClosure2)

    internal val consentResolver: ConsentResolverInternal by lazy(DIComponentConsentResolverClosure2)

    /**
     * Consent source that every request factory reads, including initialization, waterfall,
     * notification payloads, bids and error reports.
     */
    internal val cmpEnrichedConsentRepository: LocalCMPEnrichedConsentRepository by lazy(DIComponentCmpEnrichedConsentRepositoryClosure2)

    internal val bundleId: String by lazy(DIComponentBundleIdClosure2)

    internal val appVersion: String by lazy(DIComponentAppVersionClosure2)

    /**
     * Private and shared by the initialization, waterfall and notification payload factories and
     * by SendErrors.
     */
    private val appDetails: AppDetails by lazy(DIComponentAppDetailsClosure2)

    internal val localLogsService: LocalLogsService by lazy(DIComponentLocalLogsServiceClosure2)

    internal val testDeviceSettingsRepository: TestDeviceSettingsRepository by lazy(DIComponentTestDeviceSettingsRepositoryClosure2)

    /**
     * Backs the selected-network actions; the main menu and in-app testing view models each get
     * new Save/Clear actions over this same repository.
     */
    internal val liveTestingRepository: SelectedNetworkRepository by lazy(DIComponentLiveTestingRepositoryClosure2)

    internal val coroutineDispatchers: CoroutineDispatchers by lazy(DIComponentCoroutineDispatchersClosure2)

    /**
     * One stats repository shared by Initialize, every ResolveWaterfall, its request factory and
     * every notification payload factory.
     */
    internal val statsRepository: StatsRepositoryDefault by lazy(DIComponentStatsRepositoryClosure2)

    internal val standardClockTimeProvider: StandardClockTimeProvider by lazy(DIComponentStandardClockTimeProviderClosure2)

    private val uptimeClockTimeProvider: UptimeClockTimeProvider by lazy(DIComponentUptimeClockTimeProviderClosure2)

    /**
     * Computed on each read, so the latency toggle is checked at every factory call. By default
     * the uptime clock is used, and the standard clock only when the toggle disables the latency
     * fix. Objects keep whichever provider they were given when they were built.
     */
    internal val timeMeasurementTimeProvider: TimeProvider
        get() = if (XMediatorToggles.isLatencyFixDisabled) standardClockTimeProvider else uptimeClockTimeProvider

    /**
     * File-backed error reports repository that the SendErrors action built in createInitialize
     * reads from.
     */
    internal val errorsRepository: FileErrorReportsRepository by lazy(DIComponentErrorsRepositoryClosure2)

    /**
     * Native crash source that only SendErrors consumes.
     */
    private val nativeCrashesRepository: AndroidNativeCrashesRepository by lazy(DIComponentNativeCrashesRepositoryClosure2)

    internal val rulesRepository: DefaultRulesRepository by lazy(DIComponentRulesRepositoryClosure2)

    /**
     * Shared error attribution service; nothing in this object reads it.
     */
    internal val errorAttributionService: ErrorAttributionService by lazy(DIComponentErrorAttributionServiceClosure2)

    private val errorMessageBuilder: ErrorMessageBuilder by lazy(DIComponentErrorMessageBuilderClosure2)

    internal val errorReportFactory: ErrorReportFactory by lazy(DIComponentErrorReportFactoryClosure2)

    /**
     * Scope in which SendErrors runs its work; it is built once and shared.
     */
    private val errorHandlingScope: CoroutineScope by lazy(DIComponentErrorHandlingScopeClosure2)

    /**
     * The crash and ANR handlers are singletons handed to Initialize.
     */
    private val crashHandler: CrashHandler by lazy(DIComponentCrashHandlerClosure2)

    private val anrHandler: AnrHandler by lazy(DIComponentAnrHandlerClosure2)

    /**
     * One shared provider passed to Initialize, to every AdapterLoader and AdapterLoaderFactory,
     * and to every bids action, so network wrappers are shared across ads.
     */
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider by lazy(DIComponentCachingMediationNetworkWrapperProviderClosure2)

    /**
     * Single Retrofit instance; the API properties below are lazily derived and shared.
     */
    internal val retrofit: Retrofit by lazy(DIComponentRetrofitClosure2)

    internal val initializationApi: InitializationApi by lazy(DIComponentInitializationApiClosure2)

    internal val waterfallApi: WaterfallApi by lazy(DIComponentWaterfallApiClosure2)

    internal val notifierApi: NotifierApi by lazy(DIComponentNotifierApiClosure2)

    private val errorReportsApi: ErrorReportsApi by lazy(DIComponentErrorReportsApiClosure2)

    internal val xIfaProvider: XIfaProvider by lazy(DIComponentXIfaProviderClosure2)

    internal val prebidPartnersRepository: PrebidPartnersRepository by lazy(DIComponentPrebidPartnersRepositoryClosure2)

    /**
     * Repository that Initialize uses for the initialization call.
     */
    private val initializationRepository: InitializationRepositoryDefault by lazy(DIComponentInitializationRepositoryClosure2)

    /**
     * Waterfall cache shared process-wide through Initialize.
     */
    internal val waterfallCache: WaterfallCache by lazy(DIComponentWaterfallCacheClosure2)

    /**
     * Remote configuration that the waterfallRepository getter checks for the "circuit_breaker"
     * key.
     */
    internal val remoteConfigRepository: RemoteConfigRepository by lazy(DIComponentRemoteConfigRepositoryClosure2)

    /**
     * Nullable, so the lazy initializer may produce no configuration.
     */
    internal val circuitBreakerConfig: CircuitBreakerConfigurationDTO? by lazy(DIComponentCircuitBreakerConfigClosure2)

    private val waterfallRepositoryDefault: WaterfallRepository by lazy(DIComponentWaterfallRepositoryDefaultClosure2)

    /**
     * Nullable, so the circuit-breaker repository may not be available even when the toggle and
     * remote key say to use it.
     */
    private val waterfallRepositoryWithCircuitBreaker: WaterfallRepository? by lazy(DIComponentWaterfallRepositoryWithCircuitBreakerClosure2)

    // The circuit breaker wrapper is used only when enabled and configured remotely
    private val waterfallRepository: WaterfallRepository
        get() = if (XMediatorToggles.isCircuitBreakerEnabled && remoteConfigRepository.hasKey("circuit_breaker")) {
            // Falls back to the default repository when the wrapper is null. For example, with the
            // toggle on and the key present but no wrapper built, the default repository is
            // returned.
            waterfallRepositoryWithCircuitBreaker ?: waterfallRepositoryDefault
        } else {
            waterfallRepositoryDefault
        }

    /**
     * Shared by every NotifierService built in createNotifierService.
     */
    private val notifierRepository: NotifierRepository by lazy(DIComponentNotifierRepositoryClosure2)

    /**
     * Device information source shared by all request and payload factories and by SendErrors.
     */
    internal val deviceProvider: DeviceProvider by lazy(DIComponentDeviceProviderClosure2)

    private val appStatusProvider: AppStatusProvider by lazy(DIComponentAppStatusProviderClosure2)

    /**
     * One buffer service shared by Initialize and by every Fullscreen's ResolveShowableAd, so
     * interstitials and rewarded ads draw from the same buffer.
     */
    private val bufferService: AdBufferServiceDefault by lazy(DIComponentBufferServiceClosure2)

    /**
     * Session manager shared by Initialize, the initialization request factory and
     * SessionParamsRepositoryDefault.
     */
    internal val sessionManager: SessionManager by lazy(DIComponentSessionManagerClosure2)

    internal val initializer: Initializer by lazy(DIComponentInitializerClosure2)

    /**
     * Built eagerly when the object is first accessed, not lazily, so it exists even before
     * initialize() runs; the privacy and CMP view models read from it.
     */
    internal val networkRepository: NetworkRepository = InMemoryNetworkRepository()

    private val gestureDetector: GestureDetector by lazy(DIComponentGestureDetectorClosure2)

    internal val debuggingSuiteRepository: DebuggingSuiteRepository by lazy(DIComponentDebuggingSuiteRepositoryClosure2)

    /**
     * A single GetSelectedNetwork instance reused by the main menu and in-app testing view models.
     */
    internal val getSelectedNetwork: GetSelectedNetwork by lazy(DIComponentGetSelectedNetworkClosure2)

    internal val networkStatusService: NetworkStatusService by lazy(DIComponentNetworkStatusServiceClosure2)

    /**
     * Global stats reporter shared with every request factory, SendErrors and Initialize.
     */
    private val globalStatService: GlobalStatService by lazy(DIComponentGlobalStatServiceClosure2)


    /**
     * Child-directed clear processor, created on first read and then shared.
     */
    internal val childDirectedClearProcessor: ChildDirectedClearProcessor by lazy(DIComponentChildDirectedClearProcessorClosure2)

    internal val networkStatusMapperService: NetworkStatusMapperService by lazy(DIComponentNetworkStatusMapperServiceClosure2)

    /**
     * Builds a fresh Initialize action on each call, wired to the shared singletons. The test and
     * verbose flags go to both the initialization request factory and SendErrors. The activity is
     * held only through a WeakReference, so this action does not keep it alive.
     */
    fun createInitialize(context: Activity, test: Boolean, verbose: Boolean): Initialize {
        // Takes the Application from the activity, and this local name shadows the application
        // property, so this step itself does not depend on initialize() having run.
        val application = context.application
        return Initialize(
            sessionManager = sessionManager,
            coroutineDispatchers = coroutineDispatchers,
            initializationRequestFactory = InitializationRequestFactory(
                test = test,
                verbose = verbose,
                appDetails = appDetails,
                deviceProvider = deviceProvider,
                appStatusProvider = appStatusProvider,
                consentRepository = cmpEnrichedConsentRepository,
                userPropertiesService = userPropertiesService,
                sessionManager = sessionManager,
                globalStatsReporter = globalStatService,
            ),
            mediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
            initializationRepository = initializationRepository,
            application = application,
            activityWeakReference = WeakReference(context),
            timeProvider = timeMeasurementTimeProvider,
            statsRepository = statsRepository,
            userPropertiesService = userPropertiesService,
            crashHandler = crashHandler,
            anrHandler = anrHandler,
            sendErrors = SendErrors(
                scope = errorHandlingScope,
                repository = errorsRepository,
                nativeCrashesRepository = nativeCrashesRepository,
                errorMessageBuilder = errorMessageBuilder,
                errorReportsApi = errorReportsApi,
                appDetails = appDetails,
                userPropertiesService = userPropertiesService,
                sessionParamsRepository = SessionParamsRepositoryDefault,
                deviceProvider = deviceProvider,
                appStatusProvider = appStatusProvider,
                test = test,
                verbose = verbose,
                consentRepository = cmpEnrichedConsentRepository,
                globalStatsReporter = globalStatService,

                ),
            appLifecycleLogger = AppLifecycleLogger(),
            consentRepository = consentRepository,
            adBufferService = bufferService,
            remoteConfigRepository = remoteConfigRepository,
            waterfallCache = waterfallCache,
            xIfaProvider = xIfaProvider,
            localLogsService = localLogsService,
            debuggingSuiteRepository = debuggingSuiteRepository,
            appDetails = appDetails,
            testDeviceSettingsRepository = testDeviceSettingsRepository,
            gestureDetector = gestureDetector,
            dataStore = application.xMediatorDataStore,
            globalStatService = globalStatService,
        )
    }

    /**
     * Creates a banner wired to its own logger, notifier, waterfall resolver, autorefresh timer
     * and bids action, all keyed by one short UUID. The resulting banner starts with autorefresh
     * set to Never and uses the shared dispatchers.
     */
    fun createBanner(
        activity: Activity,
        placementId: String,
        size: Banner.Size,
        test: Boolean = false,
        verbose: Boolean = false
    ): Banner {
        // Throws IllegalStateException with this message when the activity's application context
        // is not an Application.
        val application = (activity.applicationContext as? Application)
            ?: error("XMediator Banner context must be an Activity or Application!")
        // The same weak reference is passed to the waterfall resolver, and its referent is copied
        // into the bids action's own reference, so the banner never holds the activity strongly.
        val activityWeakReference = WeakReference(activity)
        // A short random identifier that ties this banner's logger, notifier, waterfall, timer and
        // bids together.
        val uuid = UUID.randomUUID().short()
        val logger = AdTypeLogger(AdType.BANNER.longName, uuid)
        // One notifier service is used twice: as the waterfall's load-result notifier and inside
        // the banner's AdNotifierProvider.
        val notifierService = createNotifierService(placementId, AdType.BANNER, uuid)
        // The view inflater gets the application context and the requested size, while the bidder
        // adapter factory gets the size filtered by getBannerSize.
        return Banner(
            placementId = placementId,
            uuid = uuid,
            embeddableInflater = BannerViewInflater(activity.applicationContext, size),
            resolveWaterfall = createResolveWaterfall(
                placementId,
                adType = AdType.BANNER,
                uuid,
                test,
                verbose,
                activityWeakReference,
                size,
                notifierService
            ),
            autorefreshTimer = Timer(SupervisorJob() + coroutineDispatchers.main, taskName = "Autorefresh", uuid = uuid),
            bannerLifecycleHandler = BannerLifecycleHandler(),
            coroutineDispatchers = coroutineDispatchers,
            getBidsDefault = createGetBidsDefault(placementId,
                BannerBidderAdapterFactory(size = getBannerSize(size)),
                BannerServerBidderAdapterFactory(),
                application,
                activityWeakReference,
                uuid
            ),
            retryLoadConfiguration = if (XMediatorToggles.bannerExponentialBackoffDisabled) {
                // With the banner backoff toggle on, retries are disabled for this banner.
                RetryLoadConfiguration.Disabled
            } else {
                // Otherwise the banner takes the retry configuration that session params hold at
                // creation time.
                SessionParamsRepositoryDefault.retryLoadConfiguration
            },
            adNotifierProvider = AdNotifierProvider(notifierService, timeProvider = timeMeasurementTimeProvider),
            autoRefreshTime = AutorefreshTime.Never,
            adTypeLogger = logger
        )
    }

    /**
     * Reads HostSupplier.host on every access, so it always reflects the supplier's current value.
     */
    internal val xMediatorHost: String
        get() = HostSupplier.host

    /**
     * Shared builder for interstitial and rewarded ads. It gives each ad a new UUID, logger and
     * notifier, and a ResolveShowableAd that draws from the shared buffer service. No waterfall or
     * bids are built here, unlike createBanner.
     */
    private fun createFullscreen(
        adType: AdType,
        activity: Activity,
        placementId: String,
        test: Boolean = false,
        verbose: Boolean = false
    ): Fullscreen {
        // Only the weak reference reaches ResolveShowableAd.
        val activityWeakReference = WeakReference(activity)

        val uuid = UUID.randomUUID().short()

        // The logger tag combines the ad type's long name with this ad's UUID.
        val logger = AdTypeLogger(adType.longName, uuid)

        // This notifier goes only into the AdNotifierProvider below.
        val notifierService = createNotifierService(placementId, adType, uuid)

        return Fullscreen(
            uuid = uuid,
            placementId = placementId,
            adType = adType,
            coroutineDispatchers = coroutineDispatchers,
            logger = logger,
            notifierProvider = AdNotifierProvider(notifierService, timeMeasurementTimeProvider),
            resolveShowableAd = ResolveShowableAd(
                placementId,
                adType,
                activityWeakReference,
                test,
                verbose,
                bufferService
            )
        )
    }

    /**
     * Builds a bids action for a fullscreen ad, choosing the adapter factories with
     * getBidderAdapter and getServerBidderAdapter.
     */
    internal fun createFullscreenBids(
        placementId: String,
        adType: AdType,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
        uuid: String,
    ): GetBidsDefault {
        // Passes the caller's UUID straight through, so bids share the identifier of the ad that
        // asked for them.
        return createGetBidsDefault(
            placementId,
            getBidderAdapter(adType),
            getServerBidderAdapter(adType),
            application,
            activityWeakReference,
            uuid
        )
    }

    /**
     * Wraps a Fullscreen built for INTERSTITIAL, forwarding the test and verbose flags.
     */
    fun createInterstitial(
        activity: Activity,
        placementId: String,
        test: Boolean = false,
        verbose: Boolean = false
    ): Interstitial {
        return Interstitial(
            createFullscreen(
                AdType.INTERSTITIAL,
                activity,
                placementId,
                test,
                verbose
            )
        )
    }

    /**
     * Same as createInterstitial but with REWARDED.
     */
    fun createRewarded(
        activity: Activity,
        placementId: String,
        test: Boolean = false,
        verbose: Boolean = false
    ): Rewarded {
        return Rewarded(
            createFullscreen(
                AdType.REWARDED,
                activity,
                placementId,
                test,
                verbose
            )
        )
    }

    /**
     * Only INTERSTITIAL selects the interstitial factory; every other AdType, BANNER included,
     * gets the rewarded factory.
     */
    private fun getBidderAdapter(adType: AdType): BidderAdapterFactory =
        if (adType == AdType.INTERSTITIAL) {
            InterstitialBidderAdapterFactory()
        } else {
            RewardedBidderAdapterFactory()
        }

    /**
     * Uses the same mapping as getBidderAdapter, for server bidder factories.
     */
    private fun getServerBidderAdapter(adType: AdType): ServerBidderAdapterFactory =
        if (adType == AdType.INTERSTITIAL) {
            InterstitialServerBidderAdapterFactory()
        } else {
            RewardedServerBidderAdapterFactory()
        }

    /**
     * Assembles the waterfall resolution for one ad. It builds a placement-specific request
     * factory and picks the repository through the waterfallRepository getter, so the
     * circuit-breaker toggle and remote key are checked now, at ad creation. The instance resolver
     * and optional resolver factory get the same UUID, activity reference, type and size. For
     * BANNER, bannerSize must be non-null, or createAdapterLoader throws.
     */
    internal fun createResolveWaterfall(
        placementId: String,
        adType: AdType,
        uuid: String,
        isTest: Boolean,
        verbose: Boolean,
        activityWeakReference: WeakReference<Activity>,
        bannerSize: Banner.Size? = null,
        loadResultNotifier: LoadResultNotifier,
    ): ResolveWaterfall {
        // Time provider, stats repository and dispatchers are the shared instances;
        // shouldPopulateExtras reads its toggle once here.
        return ResolveWaterfall(
            placementId = placementId,
            waterfallRequestFactory = WaterfallRequestFactory(
                placementId = placementId,
                adType = adType,
                test = isTest,
                verbose = verbose,
                sessionParamsRepository = SessionParamsRepositoryDefault,
                appDetails = appDetails,
                deviceProvider = deviceProvider,
                statsRepository = statsRepository,
                userPropertiesService = userPropertiesService,
                appStatusProvider = appStatusProvider,
                bannerSize = bannerSize,
                consentRepository = cmpEnrichedConsentRepository,
                globalStatsReporter = globalStatService
            ),
            repository = waterfallRepository,
            dispatchers = coroutineDispatchers,
            timeProvider = timeMeasurementTimeProvider,
            statsRepository = statsRepository,
            uuid = uuid,
            loadResultNotifier = loadResultNotifier,
            shouldPopulateExtras = XMediatorToggles.isPopulateExtrasEnabled,
            adType = adType,
            notifierEcpmService = com.weldedor.android.xmediator.core.di.DIComponent.notifiedEcpmService,
            instanceResolver = createInstanceResolver(
                timeProvider = timeMeasurementTimeProvider,
                uuid = uuid,
                activityWeakReference = activityWeakReference,
                adType = adType,
                bannerSize = bannerSize
            ),
            instanceResolverFactory = createInstanceResolverFactory(
                timeProvider = timeMeasurementTimeProvider,
                uuid = uuid,
                activityWeakReference = activityWeakReference,
                adType = adType,
                bannerSize = bannerSize
            )
        )
    }

    /**
     * Returns null unless the instance soft-timeout toggle is on. When it is on, it builds a
     * factory around an AdapterLoaderFactory with the same inputs an AdapterLoader would get.
     * Reading the application property here throws if initialize() has not run.
     */
    private fun createInstanceResolverFactory(
        timeProvider: TimeProvider,
        uuid: String,
        activityWeakReference: WeakReference<Activity>,
        adType: AdType,
        bannerSize: Banner.Size?
    ): WaterfallInstanceResolverFactory? {
        // The toggle is read per call, so resolvers created before and after a toggle change can
        // differ.
        return if (XMediatorToggles.isInstanceSoftTimeoutEnabled) {
            WaterfallInstanceResolverFactory(
                adapterLoaderFactory = AdapterLoaderFactory(
                    uuid = uuid,
                    application = application,
                    activityWeakReference = activityWeakReference,
                    adType = adType,
                    bannerSize = bannerSize,
                    dispatchers = coroutineDispatchers,
                    cachingMediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider
                ),
                timeMeasurementTimeProvider = timeProvider,
                uuid = uuid
            )

        } else null


    }

    /**
     * Always builds the default resolver, whether or not the soft-timeout factory is also created.
     */
    private fun createInstanceResolver(
        timeProvider: TimeProvider,
        uuid: String,
        activityWeakReference: WeakReference<Activity>,
        adType: AdType,
        bannerSize: Banner.Size?
    ): WaterfallInstanceResolver {
        // The resolver uses the timeProvider argument, while the AdapterLoader inside reads
        // timeMeasurementTimeProvider itself; both come from the same getter.
        return WaterfallInstanceResolverDefault(
            timeProvider, createAdapterLoader(
                uuid,
                application,
                activityWeakReference,
                adType,
                bannerSize
            ), uuid
        )

    }

    /**
     * Creates the loader for one ad, picking the loadable factory from the ad type in an
     * exhaustive when, so adding an AdType requires a new branch here.
     */
    private fun createAdapterLoader(
        uuid: String,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
        adType: AdType,
        bannerSize: Banner.Size?
    ) = AdapterLoader(
        uuid = uuid,
        cachingMediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
        dispatchers = coroutineDispatchers,
        application = application,
        activityWeakReference = activityWeakReference,
        loadableFactory = when (adType) {
            // A banner loader needs a size; with a null bannerSize this throws
            // IllegalStateException with the message below. For example, calling
            // createResolveWaterfall with BANNER and the default bannerSize fails here.
            AdType.BANNER -> BannerLoadableFactory(
                bannerSize ?: error("Banner size should not be null")
            )

            // Interstitial and rewarded loaders need no size, so bannerSize is ignored for them.
            AdType.INTERSTITIAL -> InterstitialLoadableFactory()
            AdType.REWARDED -> RewardedLoadableFactory()
        },
        timeProvider = timeMeasurementTimeProvider,
    )

    /**
     * Creates one bids action per ad from the shared wrapper provider, consent repository and
     * session params configuration.
     */
    private fun createGetBidsDefault(
        placementId: String,
        bidderAdapterFactory: BidderAdapterFactory,
        serverBidderAdapterFactory: ServerBidderAdapterFactory,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
        uuid: String,
    ): GetBidsDefault {
        // The bids action receives a new WeakReference to whatever the given reference holds right
        // now; if the activity has already been collected, that new reference holds null.
        return GetBidsDefault.create(
            placementId = placementId,
            configuration = SessionParamsRepositoryDefault,
            bidderAdapterFactory = bidderAdapterFactory,
            serverBidderAdapterFactory = serverBidderAdapterFactory,
            cachingMediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
            cmpEnrichedConsentRepository = cmpEnrichedConsentRepository,
            timeProvider = timeMeasurementTimeProvider,
            application = application,
            activityWeakReference = WeakReference(activityWeakReference.get()),
            uuid = uuid,
        )
    }

    /**
     * Builds one notifier per ad, whose payload factory stamps placement, type and the shared app,
     * device, consent and stats data. Whether it tracks is taken from the tracking toggle when
     * this runs.
     */
    internal fun createNotifierService(placementId: String, adType: AdType, uuid: String): NotifierService {

        return NotifierService(
            payloadFactory = NotificationPayloadFactory(
                placementId = placementId,
                adType = adType,
                appDetails = appDetails,
                userPropertiesService = userPropertiesService,
                sessionParamsRepository = SessionParamsRepositoryDefault,
                deviceProvider = deviceProvider,
                consentRepository = cmpEnrichedConsentRepository,
                statsRepository = statsRepository,
                globalStatsReporter = globalStatService,
            ),
            notifierRepository = notifierRepository,
            shouldTrack = XMediatorToggles.trackingEnabled,
            uuid = uuid
        )
    }

    /**
     * Before initialize(), this returns a placeholder presenter instead of reading the application
     * property, which would throw; after it, the real view model gets app and network info
     * actions.
     */
    internal fun createDebuggerSuitePresenter(): IntegrationReportContract {
        return if (isInitialized()) {
            IntegrationReportViewModel(
                getAppInfo = GetAppInfo(
                    context = application.applicationContext,
                    debuggingSuiteRepository = debuggingSuiteRepository,
                    xIfaProvider = xIfaProvider,
                    consentRepository = consentRepository,
                ),
                getNetworksInfo = GetNetworksInfo(
                    debuggingSuiteRepository = debuggingSuiteRepository,
                    networkStatusService = networkStatusService,
                )
            )
        } else {
            IntegrationReportNotInitialized()
        }
    }

    /**
     * Uses the same initialization check; the real view model gets the shared GetSelectedNetwork
     * and a new ClearSelectedNetwork over the live-testing repository.
     */
    internal fun createMainMenuViewModel(): MainMenuContract {
        return if (isInitialized()) {
            MainMenuViewModel(
                getSelectedNetwork = getSelectedNetwork,
                clearSelectedNetwork = ClearSelectedNetwork(liveTestingRepository)
            )
        } else {
            MainMenuNotInitialized()
        }
    }

    /**
     * Save and Clear actions are created per call, but all wrap the same live-testing repository,
     * so selections made here are visible to the main menu.
     */
    internal fun createInAppNetworkTestingViewModel(): InAppNetworkTestingContract {
        return if (isInitialized()) {
            InAppNetworkTestingViewModel(
                getTestableNetworks = GetTestableNetworks(debuggingSuiteRepository, networkStatusService),
                getSelectedNetwork = getSelectedNetwork,
                saveSelectedNetwork = SaveSelectedNetwork(liveTestingRepository),
                clearSelectedNetwork = ClearSelectedNetwork(liveTestingRepository)
            )
        } else {
            NotInitializedInAppNetworkTestingViewModel()
        }
    }

    /**
     * Builds its actions without checking isInitialized(). A new NetworksConsentService over the
     * eagerly created networkRepository is made on each call.
     */
    internal fun createPrivacySettingsViewModel() = PrivacySettingsViewModel(
        getConsent = GetConsent(
            debuggingSuiteRepository = debuggingSuiteRepository,
            consentRepository = consentRepository
        ),
        getNetworksConsent = GetNetworksConsent(
            networksConsentService = NetworksConsentService(
                debuggingSuiteRepository,
                networkRepository
            )
        )
    )

    /**
     * Shares the construction of GetNetworksConsent with the privacy view model, each with its own
     * service instance.
     */
    internal fun createCMPVendorsViewModel() = CMPVendorsViewModel(
        getNetworksConsent = GetNetworksConsent(
            networksConsentService = NetworksConsentService(
                debuggingSuiteRepository,
                networkRepository
            )
        )
    )

    /**
     * With the app-bidder size toggle on, the requested size passes through; with it off, bidders
     * always get Phone. The banner's inflater and waterfall still use the requested size.
     */
    private fun getBannerSize(bannerSize: Banner.Size): Banner.Size =
        if (XMediatorToggles.bannerAppBidderSizeEnabled) bannerSize else Banner.Size.Phone

    /**
     * Null until initialize() runs, then replaced on each initialize() call.
     */
    internal var adaptersVersionProvider: AdapterVersionsProvider? = null
}
