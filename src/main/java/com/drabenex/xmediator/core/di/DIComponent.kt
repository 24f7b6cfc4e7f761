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

@Suppress("DEPRECATION")
object DIComponent {

    private var nullableApplication: Application? = null
    internal val application: Application
        get() = nullableApplication ?: error("Application should not be null. Make sure to call XMediator.initialize() before requesting any ads.")

    internal lateinit var appKey: String
    internal lateinit var okHttpClient: OkHttpClient
    internal var clientVersion: String? = null

    fun isInitialized() = this::appKey.isInitialized

    internal val imageDownloader: ImageDownloader by lazy { ImageDownloader() }

    internal val cmpAutomationService: CMPAutomationService by lazy { CMPAutomationService() }

    fun initialize(application: Application, appKey: String, clientVersion: String?, okHttpClient: OkHttpClient) {
        nullableApplication = application
        this.appKey = appKey
        this.clientVersion = clientVersion
        this.okHttpClient = okHttpClient

        SessionParamsRepositoryDefault.setSessionManager(sessionManager)
        if (XMediatorToggles.devicePropertiesEnabled) {
            statsRepository.initialize(application)
        }

        adaptersVersionProvider = AdapterVersionsProvider(application.applicationContext).apply {
            if (XMediatorToggles.adapterVersionsEnabled) {
                init()
            }
        }
    }

    internal val userPropertiesServiceExternal: UserPropertiesService by lazy { UserPropertiesServiceDefault() }

    internal val userPropertiesService: UserPropertiesServiceDefault by lazy { UserPropertiesServiceDefault() }

    internal val consentRepository: ConsentInformationRepository by lazy { ConsentInformationDataSource.INSTANCE }

    internal val consentResolver: ConsentResolverInternal by lazy { ConsentResolverImpl(consentRepository) }

    internal val cmpEnrichedConsentRepository: LocalCMPEnrichedConsentRepository by lazy { LocalCMPEnrichedConsentRepository() }

    internal val bundleId: String by lazy { application.packageName }

    internal val appVersion: String by lazy {
        @Suppress("DEPRECATION")
        application.packageManager.getPackageInfo(application.packageName, 0).versionName
    }

    private val appDetails: AppDetails by lazy {
        AppDetails(appKey, bundleId, appVersion)
    }

    internal val localLogsService: LocalLogsService by lazy { LocalLogsService(100) }

    internal val testDeviceSettingsRepository: TestDeviceSettingsRepository by lazy { TestDeviceSettingsRepository() }

    internal val liveTestingRepository: SelectedNetworkRepository by lazy {
        SelectedNetworkRepository(application.applicationContext.getXMediatorDataStore())
    }

    internal val coroutineDispatchers: CoroutineDispatchers by lazy { CoroutineDispatchers() }

    internal val statsRepository: StatsRepositoryDefault by lazy { StatsRepositoryDefault() }

    internal val standardClockTimeProvider: StandardClockTimeProvider by lazy { StandardClockTimeProvider() }

    private val uptimeClockTimeProvider: UptimeClockTimeProvider by lazy { UptimeClockTimeProvider() }

    internal val timeMeasurementTimeProvider: TimeProvider
        get() = if (XMediatorToggles.isLatencyFixDisabled) standardClockTimeProvider else uptimeClockTimeProvider

    internal val errorsRepository: FileErrorReportsRepository by lazy { FileErrorReportsRepository(application.applicationContext) }

    private val nativeCrashesRepository: AndroidNativeCrashesRepository by lazy { AndroidNativeCrashesRepository(application.applicationContext) }

    internal val rulesRepository: DefaultRulesRepository by lazy { DefaultRulesRepository() }

    internal val errorAttributionService: ErrorAttributionService by lazy {
        ErrorAttributionService(
            mediationNetworks = AdapterInfo.getActiveMediationNetworks(application),
            rulesRepository = rulesRepository,
            packageManagerHelper = PackageManagerHelper(application),
            bundleId = application.packageName,
            testDeviceSettingsRepository = testDeviceSettingsRepository
        )
    }

    private val errorMessageBuilder: ErrorMessageBuilder by lazy {
        ErrorMessageBuilder()
    }

    internal val errorReportFactory: ErrorReportFactory by lazy {
        ErrorReportFactory(
            appInfo = appDetails,
            errorAttributionService = errorAttributionService,
            deviceProvider = deviceProvider,
            appStatusProvider = appStatusProvider,
            sessionManager = sessionManager,
            userPropertiesService = userPropertiesService
        )
    }

    private val errorHandlingScope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + coroutineDispatchers.default) }

    private val crashHandler: CrashHandler by lazy {
        CrashHandler(
            errorsRepository = errorsRepository,
            bundleId = bundleId,
            scope = errorHandlingScope
        )
    }

    private val anrHandler: AnrHandler by lazy {
        AnrHandler(application = application, appKey = appKey, scope = errorHandlingScope)
    }

    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider by lazy {
        CachingMediationNetworkWrapperProvider(
            mediationNetworkWrapperProviderFactory = MediationNetworkWrapperProviderFactory(application = application)
        )
    }

    internal val retrofit: Retrofit by lazy {
        RetrofitClient.create(okHttpClient = okHttpClient, baseUrl = HostSupplier.getHost())
    }

    internal val initializationApi: InitializationApi by lazy { InitializationApi.create(retrofit) }

    internal val waterfallApi: WaterfallApi by lazy { WaterfallApi.create(retrofit) }

    internal val notifierApi: NotifierApi by lazy { NotifierApi.create(retrofit) }

    private val errorReportsApi by lazy {
        retrofit.create(ErrorReportsApi::class.java)
    }

    val xIfaProvider: XIfaProvider by lazy { XIfaProvider.create() }

    internal val prebidPartnersRepository: PrebidPartnersRepository by lazy {
        PrebidPartnersRepository.create(
            application = application
        )
    }

    private val initializationRepository: InitializationRepositoryDefault by lazy {
        InitializationRepositoryDefault(initializationApi)
    }

    internal val waterfallCache: WaterfallCache by lazy { WaterfallCacheDefault() }

    internal val remoteConfigRepository: RemoteConfigRepository by lazy {
        RemoteConfigRepository.create(application)
    }

    internal val circuitBreakerConfig: CircuitBreakerConfigurationDTO by lazy {
        CircuitBreakerConfigurationDTO.create(remoteConfigRepository)
    }

    private val waterfallRepositoryDefault: WaterfallRepository by lazy {
        WaterfallRepositoryDefault(waterfallApi)
    }

    private val waterfallRepositoryWithCircuitBreaker: WaterfallRepository? by lazy {
        WaterfallRepositoryWithCircuitBreaker(
            originalRepository = waterfallRepositoryDefault,
            circuitBreakerConfig = circuitBreakerConfig,
            errorHandlingScope = errorHandlingScope
        )
    }

    // The circuit breaker wrapper is used only when enabled and configured remotely
    private val waterfallRepository: WaterfallRepository
        get() = if (XMediatorToggles.isCircuitBreakerEnabled && remoteConfigRepository.hasKey("circuit_breaker")) {
            waterfallRepositoryWithCircuitBreaker!!
        } else {
            waterfallRepositoryDefault
        }

    private val notifierRepository: NotifierRepository by lazy { NotifierRepositoryDefault(notifierApi) }

    internal val deviceProvider: DeviceProvider by lazy { DeviceProviderDefault(application, xIfaProvider) }

    private val appStatusProvider: AppStatusProvider by lazy { AppStatusProviderDefault() }

    private val bufferService: AdBufferServiceDefault by lazy {
        AdBufferServiceDefault(application.applicationContext)
    }

    internal val sessionManager: SessionManager by lazy {
        SessionManager(
            appKey = appKey
        )
    }

    internal val initializer: Initializer by lazy {
        Initializer(
            sessionManager,
            coroutineDispatchers,
            InitializationRequestFactory(
                isTest = false,
                verbose = false,
                appDetails = appDetails,
                deviceProvider = deviceProvider,
                appStatusProvider = appStatusProvider,
                consentProvider = cmpEnrichedConsentRepository,
                userPropertiesService = userPropertiesService,
                sessionManager = sessionManager,
                statsReporter = globalStatService
            ),
            cachingMediationNetworkWrapperProvider,
            initializationRepository,
            application,
            WeakReference(null),
            timeMeasurementTimeProvider,
            statsRepository,
            userPropertiesService,
            crashHandler,
            anrHandler,
            SendErrors(
                scope = errorHandlingScope,
                reportsRepository = errorsRepository,
                nativeCrashesRepository = nativeCrashesRepository,
                errorMessageBuilder = errorMessageBuilder,
                errorReportsApi = errorReportsApi,
                appDetails = appDetails,
                userPropertiesService = userPropertiesService,
                sessionParamsRepository = SessionParamsRepositoryDefault,
                deviceProvider = deviceProvider,
                appStatusProvider = appStatusProvider,
                isTest = false,
                verbose = false,
                consentProvider = cmpEnrichedConsentRepository,
                globalStatService,
            ),
            logger = AppLifecycleLogger(),
            consentRepository = consentRepository,
            bufferService = bufferService,
            remoteConfigRepository = remoteConfigRepository,
            waterfallCache = waterfallCache,
            xIfaProvider = xIfaProvider,
            localLogsService = localLogsService,
            debuggingSuiteRepository = debuggingSuiteRepository,
            appDetails = appDetails,
            testDeviceSettingsRepository = testDeviceSettingsRepository,
            gestureProvider = gestureDetector,
            dataStore = application.applicationContext.getXMediatorDataStore(),
            globalStatService = globalStatService,
        )
    }

    internal val networkRepository: NetworkRepository = InMemoryNetworkRepository()

    private val gestureDetector: GestureDetector by lazy { GestureDetector() }

    internal val debuggingSuiteRepository: DebuggingSuiteRepository by lazy { DebuggingSuiteRepository(application.applicationContext) }

    internal val getSelectedNetwork: GetSelectedNetwork by lazy { GetSelectedNetwork(liveTestingRepository) }

    internal val networkStatusService: NetworkStatusService by lazy {
        NetworkStatusService(
            networkWrapperProvider = cachingMediationNetworkWrapperProvider,
            repository = debuggingSuiteRepository,
            mapper = networkStatusMapperService,
            allNetworks = AdapterInfo.getAllSDKNetworks(application),
            selectedVersions = AdapterInfo.getSDKNetworksSelectedVersions(application),
            activeNetworks = AdapterInfo.getActiveMediationNetworks(application),
            bundleId = bundleId
        )
    }

    private val globalStatService: GlobalStatService by lazy { GlobalStatService(sessionManager, application.applicationContext) }


    internal val childDirectedClearProcessor: ChildDirectedClearProcessor by lazy { ChildDirectedClearProcessor(application.applicationContext) }

    internal val networkStatusMapperService: NetworkStatusMapperService by lazy {
        NetworkStatusMapperService(application, cachingMediationNetworkWrapperProvider, remoteConfigRepository)
    }

    fun createInitialize(activity: Activity, isTest: Boolean, verbose: Boolean): Initialize {
        val application = activity.application
        return Initialize(
            sessionManager = sessionManager,
            dispatchers = coroutineDispatchers,
            requestFactory = InitializationRequestFactory(
                isTest = isTest,
                verbose = verbose,
                appDetails = appDetails,
                deviceProvider = deviceProvider,
                appStatusProvider = appStatusProvider,
                consentProvider = cmpEnrichedConsentRepository,
                userPropertiesService = userPropertiesService,
                sessionManager = sessionManager,
                statsReporter = globalStatService,
            ),
            cachingMediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
            initializationRepository = initializationRepository,
            application = application,
            activityWeakReference = WeakReference(activity),
            timeProvider = timeMeasurementTimeProvider,
            statsRepository = statsRepository,
            userPropertiesService = userPropertiesService,
            crashHandler = crashHandler,
            anrHandler = anrHandler,
            errorsSender = SendErrors(
                scope = errorHandlingScope,
                reportsRepository = errorsRepository,
                nativeCrashesRepository = nativeCrashesRepository,
                errorMessageBuilder = errorMessageBuilder,
                errorReportsApi = errorReportsApi,
                appDetails = appDetails,
                userPropertiesService = userPropertiesService,
                sessionParamsRepository = SessionParamsRepositoryDefault,
                deviceProvider = deviceProvider,
                appStatusProvider = appStatusProvider,
                isTest = isTest,
                verbose = verbose,
                consentProvider = cmpEnrichedConsentRepository,
                statsReporter = globalStatService,

                ),
            logger = AppLifecycleLogger(),
            consentRepository = consentRepository,
            bufferService = bufferService,
            remoteConfigRepository = remoteConfigRepository,
            waterfallCache = waterfallCache,
            xIfaProvider = xIfaProvider,
            localLogsService = localLogsService,
            debuggingSuiteRepository = debuggingSuiteRepository,
            appDetails = appDetails,
            testDeviceSettingsRepository = testDeviceSettingsRepository,
            gestureProvider = gestureDetector,
            dataStore = application.getXMediatorDataStore(),
            globalStatService = globalStatService,
        )
    }

    fun createBanner(
        context: Context,
        placementId: String,
        bannerSize: Banner.Size,
        isTest: Boolean = false,
        verbose: Boolean = false
    ): Banner {
        val application = (context.applicationContext as? Application)
            ?: error("XMediator Banner context must be an Activity or Application!")
        val activityWeakReference = WeakReference(context as? Activity)
        val uuid = UUID.randomUUID().short()
        val logger = AdTypeLogger(AdType.BANNER.longName, uuid)
        val notifierService = createNotifierService(placementId, AdType.BANNER, uuid)
        return Banner(
            placementId = placementId,
            uuid = uuid,
            inflater = BannerViewInflater(context.applicationContext, bannerSize),
            resolveWaterfall = createResolveWaterfall(
                placementId,
                adType = AdType.BANNER,
                uuid,
                isTest,
                verbose,
                activityWeakReference,
                bannerSize,
                notifierService
            ),
            timer = Timer(SupervisorJob() + coroutineDispatchers.main, name = "Autorefresh", uuid = uuid),
            bannerLifecycleHandler = BannerLifecycleHandler(),
            coroutineDispatchers = coroutineDispatchers,
            getBids = createGetBidsDefault(placementId,
                BannerBidderAdapterFactory(bannerSize = getBannerSize(bannerSize)),
                BannerServerBidderAdapterFactory(),
                application,
                activityWeakReference,
                uuid
            ),
            retryLoadConfiguration = if (XMediatorToggles.bannerExponentialBackoffDisabled) {
                RetryLoadConfiguration.Disabled
            } else {
                SessionParamsRepositoryDefault.retryLoadConfiguration
            },
            notifierProvider = AdNotifierProvider(notifierService, timeProvider = timeMeasurementTimeProvider),
            autorefreshTime = AutorefreshTime.Never,
            logger = logger
        )
    }

    internal val xMediatorHost: String
        get() = HostSupplier.getHost()

    private fun createFullscreen(
        adType: AdType,
        context: Context,
        placementId: String,
        isTest: Boolean = false,
        verbose: Boolean = false
    ): Fullscreen {
        val activityWeakReference = WeakReference(context as? Activity)

        val uuid = UUID.randomUUID().short()

        val logger = AdTypeLogger(adType.longName, uuid)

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
                isTest,
                verbose,
                bufferService
            )
        )
    }

    internal fun createFullscreenBids(
        placementId: String,
        adType: AdType,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
        uuid: String,
    ): GetBidsDefault {
        return createGetBidsDefault(
            placementId,
            getBidderAdapter(adType),
            getServerBidderAdapter(adType),
            application,
            activityWeakReference,
            uuid
        )
    }

    fun createInterstitial(
        context: Context,
        placementId: String,
        isTest: Boolean = false,
        verbose: Boolean = false
    ): Interstitial {
        return Interstitial(
            createFullscreen(
                AdType.INTERSTITIAL,
                context,
                placementId,
                isTest,
                verbose
            )
        )
    }

    fun createRewarded(
        context: Context,
        placementId: String,
        isTest: Boolean = false,
        verbose: Boolean = false
    ): Rewarded {
        return Rewarded(
            createFullscreen(
                AdType.REWARDED,
                context,
                placementId,
                isTest,
                verbose
            )
        )
    }

    private fun getBidderAdapter(adType: AdType): BidderAdapterFactory =
        if (adType == AdType.INTERSTITIAL) {
            InterstitialBidderAdapterFactory()
        } else {
            RewardedBidderAdapterFactory()
        }

    private fun getServerBidderAdapter(adType: AdType): ServerBidderAdapterFactory =
        if (adType == AdType.INTERSTITIAL) {
            InterstitialServerBidderAdapterFactory()
        } else {
            RewardedServerBidderAdapterFactory()
        }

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
        return ResolveWaterfall(
            placementId = placementId,
            waterfallRequestFactory = WaterfallRequestFactory(
                placementId = placementId,
                adType = adType,
                isTest = isTest,
                verbose = verbose,
                sessionParamsRepository = SessionParamsRepositoryDefault,
                appDetails = appDetails,
                deviceProvider = deviceProvider,
                statsProvider = statsRepository,
                userPropertiesService = userPropertiesService,
                appStatusProvider = appStatusProvider,
                bannerSize = bannerSize,
                consentProvider = cmpEnrichedConsentRepository,
                statsReporter = globalStatService
            ),
            waterfallRepository = waterfallRepository,
            coroutineDispatchers = coroutineDispatchers,
            timeProvider = timeMeasurementTimeProvider,
            statsRepository = statsRepository,
            uuid = uuid,
            loadResultNotifier = loadResultNotifier,
            isPopulateExtrasEnabled = XMediatorToggles.isPopulateExtrasEnabled,
            adType = adType,
            notifiedEcpmService = com.weldedor.android.xmediator.core.di.DIComponent.notifiedEcpmService,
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

    private fun createInstanceResolverFactory(
        timeProvider: TimeProvider,
        uuid: String,
        activityWeakReference: WeakReference<Activity>,
        adType: AdType,
        bannerSize: Banner.Size?
    ): WaterfallInstanceResolverFactory? {
        return if (XMediatorToggles.isInstanceSoftTimeoutEnabled) {
            WaterfallInstanceResolverFactory(
                adapterLoaderFactory = AdapterLoaderFactory(
                    uuid = uuid,
                    application = application,
                    activityWeakReference = activityWeakReference,
                    adType = adType,
                    bannerSize = bannerSize,
                    coroutineDispatchers = coroutineDispatchers,
                    cachingMediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider
                ),
                timeProvider = timeProvider,
                uuid = uuid
            )

        } else null


    }

    private fun createInstanceResolver(
        timeProvider: TimeProvider,
        uuid: String,
        activityWeakReference: WeakReference<Activity>,
        adType: AdType,
        bannerSize: Banner.Size?
    ): WaterfallInstanceResolver {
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

    private fun createAdapterLoader(
        uuid: String,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
        adType: AdType,
        bannerSize: Banner.Size?
    ) = AdapterLoader(
        uuid = uuid,
        cachingMediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
        coroutineDispatchers = coroutineDispatchers,
        application = application,
        activityWeakReference = activityWeakReference,
        loadableFactory = when (adType) {
            AdType.BANNER -> BannerLoadableFactory(
                bannerSize ?: error("Banner size should not be null")
            )

            AdType.INTERSTITIAL -> InterstitialLoadableFactory()
            AdType.REWARDED -> RewardedLoadableFactory()
        },
        timeProvider = timeMeasurementTimeProvider,
    )

    private fun createGetBidsDefault(
        placementId: String,
        bidderAdapterFactory: BidderAdapterFactory,
        serverBidderAdapterFactory: ServerBidderAdapterFactory,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
        uuid: String,
    ): GetBidsDefault {
        return GetBidsDefault.create(
            placementId = placementId,
            sessionParamsRepository = SessionParamsRepositoryDefault,
            bidderAdapterFactory = bidderAdapterFactory,
            serverBidderAdapterFactory = serverBidderAdapterFactory,
            cachingMediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
            consentProvider = cmpEnrichedConsentRepository,
            timeProvider = timeMeasurementTimeProvider,
            application = application,
            activityWeakReference = activityWeakReference,
            uuid = uuid,
        )
    }

    internal fun createNotifierService(placementId: String, adType: AdType, uuid: String): NotifierService {

        return NotifierService(
            payloadFactory = NotificationPayloadFactory(
                placementId = placementId,
                adType = adType,
                appDetails = appDetails,
                userPropertiesService = userPropertiesService,
                sessionParamsRepository = SessionParamsRepositoryDefault,
                deviceProvider = deviceProvider,
                consentProvider = cmpEnrichedConsentRepository,
                statsProvider = statsRepository,
                statsReporter = globalStatService,
            ),
            repository = notifierRepository,
            trackingEnabled = XMediatorToggles.trackingEnabled,
            uuid = uuid
        )
    }

    internal fun createDebuggerSuitePresenter(): IntegrationReportContract {
        return if (isInitialized()) {
            IntegrationReportViewModel(
                getAppInfo = GetAppInfo(
                    application = application.applicationContext,
                    repository = debuggingSuiteRepository,
                    xIfaProvider = xIfaProvider,
                    consentRepository = consentRepository,
                ),
                getNetworksInfo = GetNetworksInfo(
                    networkRepository = debuggingSuiteRepository,
                    statusService = networkStatusService,
                )
            )
        } else {
            IntegrationReportNotInitialized()
        }
    }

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

    fun createPrivacySettingsViewModel() = PrivacySettingsViewModel(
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

    fun createCMPVendorsViewModel() = CMPVendorsViewModel(
        getNetworksConsent = GetNetworksConsent(
            networksConsentService = NetworksConsentService(
                debuggingSuiteRepository,
                networkRepository
            )
        )
    )

    private fun getBannerSize(bannerSize: Banner.Size): Banner.Size =
        if (XMediatorToggles.bannerAppBidderSizeEnabled) bannerSize else Banner.Size.Phone

    internal var adaptersVersionProvider: AdapterVersionsProvider? = null
}
