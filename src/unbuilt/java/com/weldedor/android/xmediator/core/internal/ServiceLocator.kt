/*
 * Builds and holds the SDK's shared object graph: HTTP clients, Retrofit APIs, repositories,
 * trackers and factories, most of them as `by lazy` properties that are built on first read and
 * then reused for the life of the process. Reading one property builds whatever it reads in turn,
 * so declaration order doesn't matter for lazy members, but a lazy that reads itself through a
 * chain would recurse. Many builders call requireApplication() or read appKey, so `application`
 * and `appKey` must be assigned before those members are first touched. Toggle-gated members pick
 * a real or no-op implementation once, from XMediatorToggles and isAppKeySet() at first read, and
 * keep that choice. The public functions at the end combine these cached services with fresh
 * per-ad objects to create fullscreen ads, banners, network load sessions and event reporters.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import android.os.Build
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.mediation.MediationRegistry
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.loggers.LogsApi
import com.drabenex.xmediator.core.utils.logging.service.LoggersFactory
import com.drabenex.xmediator.core.utils.short
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.SaveViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository.InMemoryEventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.badge.HealthCheckBadgeNotifier
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateResolver
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report.DefaultHealthCheckReportService
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report.HealthCheckReportService
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.service.DefaultHealthCheckService
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer.HealthCheckAnalyzerFactory
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.badge.DefaultHealthCheckBadgeNotifier
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.collector.DefaultHealthCheckCollector
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.repository.InMemoryHealthCheckRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure.DataStoreSelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.infrastructure.HybridABTestRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure.InMemoryNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure.InMemoryPlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.TestModeWaterfallRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.AdapterStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.MediationService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.DebuggingSuiteRepositoryDefault
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.InMemoryImagesRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.InMemoryMediationRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OkHttpImageDownloader
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OneShakeDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.PackageManagerServiceDefault
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.api.DebuggingSuiteInitApi
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.CacheNetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.MetaViaAdMobNetworkStatusProvider
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.ReflectionAdapterStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.ReflectionNetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingToolsService
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.infrastructure.DefaultTestingToolsRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.infrastructure.X3MInMemoryNetworkRepository
import com.weldedor.android.xmediator.core.domain.context.ToggleableActivityProvider
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * A Kotlin object, so every member here is process-wide state shared by all callers; Kotlin's
 * default `lazy` is synchronized, so concurrent first reads build each value once.
 */
internal object ServiceLocator {

    // Initialization
    val initialized = AtomicBoolean(false)
    /**
     * Stays null until assigned; requireApplication() throws while it is null, and a `lazy` whose
     * initializer throws stays unbuilt, so it is retried on the next read once this is set.
     */
    var application: Application? = null
    /**
     * Reading it before assignment throws UninitializedPropertyAccessException; isAppKeySet() is
     * the non-throwing check. appInfo, staticConfigRepository, interceptorsRegistration and
     * serializationRetrofit copy the value when first built, so a later reassignment doesn't reach
     * them.
     */
    lateinit var appKey: String
    /**
     * Copied into appInfo on its first read; a value set after that is not seen there, and null is
     * passed through as is.
     */
    var deviceId: String? = null
    /**
     * Read at call time by createNetworkLoadSession() and by the badge notifier's lambda, so it
     * must be assigned before either runs.
     */
    lateinit var activityProvider: ToggleableActivityProvider

    // HTTP
    val cookieManager: CookieManager by lazy { createCookieManager() }
    /**
     * Root of the three clients built through newBuilder(); those copies keep its
     * InterceptorRegistry interceptor and cookie jar and, per OkHttp, share its connection pool
     * and dispatcher.
     */
    internal val baseHttpClient: OkHttpClient by lazy { createBaseHttpClient() }
    /**
     * Same pipeline as the base client plus a 10-second limit on the whole call; used by
     * sdkInitApi and extendedTimeoutRetrofit (configApi).
     */
    internal val extendedTimeoutHttpClient: OkHttpClient by lazy { createExtendedTimeoutClient() }
    /**
     * Same settings as the base client with no changes; backs both `retrofit` and `plainRetrofit`.
     */
    internal val plainHttpClient: OkHttpClient by lazy { createDefaultHttpClient() }
    /**
     * Not derived from the base client, so requests on it skip InterceptorRegistry and the shared
     * cookies; only staticConfigApi uses it.
     */
    internal val shortTimeoutHttpClient: OkHttpClient by lazy { createShortTimeoutClient() }

    /**
     * Eager: built when the object is first loaded, before any lazy member, and read by appInfo
     * and both reflection mapper services.
     */
    internal val adapterRegistry = AdapterRegistry()
    /**
     * Gets its own default OkHttpClient, so image downloads carry none of the SDK interceptors or
     * cookies.
     */
    internal val imageDownloader: OkHttpImageDownloader by lazy { createImageDownloader() }
    internal val userSettingsObserver: UserSettingsObserver by lazy { UserSettingsObserver(userSettingsRepository) }
    /**
     * Eager like the next two members; eager properties are initialized in declaration order.
     */
    internal val bannerViewFactory = BannerViewFactory(BannerViewRenderer())
    internal val mediationRegistry = MediationRegistry()
    /**
     * Must stay below mediationRegistry: as eager properties run top to bottom, moving this line
     * above it would pass an uninitialized (null) registry.
     */
    internal val mediationNetworksService = MediationNetworksService(mediationRegistry)
    /**
     * Shared by userSettingsObserver, userContextService and userSettingsHeaders, so all three see
     * the same settings instance.
     */
    internal val userSettingsRepository: UserSettingsRepository by lazy { InMemoryUserSettingsRepository() }
    internal val deviceInfoRepository: DeviceInfoRepository by lazy { DeviceInfoRepository(requireApplication()) }
    /**
     * Combines the user settings with device info; the headers, payloads, health checks and ad
     * listeners below all read this one instance.
     */
    internal val userContextService: UserContextService by lazy {
        UserContextService(userSettingsRepository, deviceInfoRepository)
    }
    internal val userContextSerializer: UserContextSerializer by lazy {
        UserContextSerializer(deviceInfoRepository, userContextService)
    }
    /**
     * A `var` so it can be replaced, but configRepository captures whichever parser is set when it
     * is first built; later assignments don't reach it.
     */
    internal var configParser: ConfigParser = DefaultConfigParser()
    /**
     * Reads sdkInitApi, declared below; lazy evaluation makes that forward reference fine.
     */
    internal val sdkInitService: SdkInitService by lazy { SdkInitService(sdkInitApi, endpointResolver) }
    /**
     * Uses Gson's default converter rather than the `gson` with custom adapters, and the base URL
     * from HostSupplier.getHost() at first build; it does not read interceptorsRegistration
     * itself, so the registry's interceptors apply only once some other member has run that
     * registration.
     */
    internal val sdkInitApi: SdkInitApi by lazy {
        Retrofit.Builder().baseUrl(HostSupplier.getHost()).addConverterFactory(GsonConverterFactory.create())
            .client(extendedTimeoutHttpClient).build().create(SdkInitApi::class.java)
    }
    internal val packageName: String by lazy { requireApplication().packageName }
    /**
     * Falls back to an empty string both when the package lookup throws and when the platform
     * returns a null versionName.
     */
    internal val versionName: String by lazy {
        try {
            requireApplication().packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
    /**
     * A snapshot taken on first read: appKey, deviceId and the adapter versions are read once, so
     * values set or adapters registered afterwards are not reflected.
     */
    internal val appInfo: AppInfo by lazy {
        AppInfo(appKey, packageName, versionName, deviceId, adapterRegistry.adapterVersions())
    }
    internal val eventViewerSettings: EventViewerSettings by lazy {
        DataStoreEventViewerSettings(keyValueStoreOf(requireApplication()))
    }
    internal val selectedNetworkRepository: SelectedNetworkRepository by lazy {
        DataStoreSelectedNetworkRepository(keyValueStoreOf(requireApplication()))
    }
    /**
     * The shared dispatcher set; several members further down construct their own
     * CoroutineDispatchers() instead of reusing this one.
     */
    internal val dispatchers: CoroutineDispatchers by lazy { CoroutineDispatchers() }
    /**
     * Wraps eventTracker (singular), a different member from eventsTracker, which sends events
     * through eventsApi.
     */
    internal val eventLogger: EventLogger by lazy { EventLogger(eventTracker) }
    internal val timeProvider: TimeProvider by lazy { TimeProvider() }
    internal val adNotificationsRelay: AdNotificationsRelay by lazy { AdNotificationsRelay() }
    /**
     * First read also builds eventsApi (forcing interceptor registration), appInfo and
     * behavioralStatsReporter; the queue comes from AdServicesLocator, so events queued there are
     * what this tracker handles.
     */
    internal val eventsTracker: EventsTracker by lazy {
        DefaultEventsTracker(
            AdServicesLocator.events.queue,
            EventsSender(eventsApi, endpointResolver),
            AppInfoEventDecorator(appInfo),
            dispatchers,
            behavioralStatsReporter
        )
    }
    internal val deviceDataCollector: DeviceDataCollector by lazy {
        DeviceDataCollector(requireApplication(), timeProvider)
    }
    /**
     * Shares sessionDataCollector with the segmentation and snapshot builders below.
     */
    internal val installInfoProvider: InstallInfoProvider by lazy {
        InstallInfoProvider(requireApplication(), keyValueStoreOf(requireApplication()), sessionDataCollector)
    }

    // Exit information is only available from Android 11 (API 30) on.
    internal val exitInfoProvider: ExitInfoSource? by lazy {
        if (Build.VERSION.SDK_INT >= 30) {
            // Consumed only by exitReasonsTracker, which therefore must accept a null source on
            // older devices.
            ExitInfoProvider(requireApplication())
        } else {
            null
        }
    }
    internal val appMetadataReader: AppMetadataReader by lazy { AppMetadataReader() }
    internal val appMetadataCollector: AppMetadataCollector by lazy { AppMetadataCollector(appMetadataReader) }
    internal val headersReporter: HeadersReporter by lazy { HeadersReporter(headersFactory) }
    internal val sessionDataCollector: SessionDataCollector by lazy { SessionDataCollector(timeProvider) }
    /**
     * CoroutineScope() adds a plain Job when the context has none, so an uncaught failure in one
     * child cancels the whole scope; it also makes its own CoroutineDispatchers() rather than
     * using `dispatchers`.
     */
    internal val backgroundScope: CoroutineScope by lazy { CoroutineScope(CoroutineDispatchers().background) }
    internal val adUnitConfigRepository: AdUnitConfigRepository by lazy {
        val keyValueStore = keyValueStoreOf(requireApplication())
        // A plain Gson without the MediationConfig and ParameterValue adapters registered in
        // `gson`, so stored configs are encoded with default reflection rules.
        val defaultGson = Gson()
        val store = DataStoreAdUnitConfigStore(keyValueStore, defaultGson)
        AdUnitConfigRepository(store)
    }
    internal val placementRegistry: PlacementRegistry by lazy { PlacementRegistry() }
    /**
     * segmentationPropertiesProvider, deviceSnapshotProvider and sessionSnapshotBuilder all
     * receive the same two collector instances, so session state recorded once is visible to all
     * three.
     */
    internal val segmentationPropertiesProvider: SegmentationPropertiesProvider by lazy {
        val deviceData = deviceDataCollector
        val sessionData = sessionDataCollector
        val builder = SegmentationPropertiesBuilder(sessionData, deviceData)
        val metadata = appMetadataCollector
        SegmentationPropertiesProvider(builder, metadata)
    }
    internal val deviceSnapshotProvider: DeviceSnapshotProvider by lazy {
        val application = requireApplication()
        val metadata = appMetadataCollector
        val deviceData = deviceDataCollector
        val sessionData = sessionDataCollector
        val builder = DeviceSnapshotBuilder(sessionData, deviceData)
        DeviceSnapshotProvider(application, metadata, builder)
    }
    internal val sessionSnapshotBuilder: SessionSnapshotBuilder by lazy {
        val deviceData = deviceDataCollector
        val sessionData = sessionDataCollector
        SessionSnapshotBuilder(sessionData, deviceData)
    }
    /**
     * Listener callbacks for adapters are wired to the shared relay, logger and networks service,
     * so every adapter created here reports through the same channels.
     */
    internal val networkAdapterFactory: NetworkAdapterFactory by lazy {
        NetworkAdapterFactory(
            AdapterClassResolver(),
            AdapterListenerFactory(
                dispatchers,
                eventLogger,
                userContextService,
                adNotificationsRelay,
                mediationNetworksService
            )
        )
    }
    internal val hostStore: HostStore by lazy { HostStore(keyValueStoreOf(requireApplication())) }
    internal val hostSwitcher: HostSwitcher by lazy { HostSwitcher(hostStore) }
    internal val endpointStore: EndpointStore by lazy { EndpointStore(keyValueStoreOf(requireApplication())) }
    internal val endpointResolver: EndpointResolver by lazy { EndpointResolver(endpointStore) }
    /**
     * The choice is made once; when switching is on, building this reads hostsApi, which goes
     * through plainRetrofit and does not touch interceptorsRegistration, so no lazy cycle forms
     * while interceptorsRegistration is building this interceptor.
     */
    internal val hostInterceptor: Interceptor by lazy {
        if (XMediatorToggles.hostSwitchingEnabled) {
            HostInterceptor(
                SwitchingHostResolver(hostSwitcher, RemoteHostsProvider(hostsApi), dispatchers)
            )
        } else {
            NoOpInterceptor()
        }
    }

    /* Decoding */
    internal val gson: Gson by lazy {
        // A plain Gson without the custom adapters is what MediationConfigAdapter receives; the
        // returned instance is the one both Gson-based Retrofits below decode with.
        val defaultGson = Gson()
        GsonBuilder().registerTypeAdapter(MediationConfig::class.java, MediationConfigAdapter(defaultGson))
            .registerTypeAdapter(ParameterValue::class.java, ParameterValueAdapter())
            .create()
    }

    /** Interceptors shared by the clients built on top of the base client. */
    internal val interceptorsRegistration: Unit by lazy {
        InterceptorRegistry.register(hostInterceptor)
        InterceptorRegistry.register(ResponseCheckInterceptor())
        InterceptorRegistry.register(RequestTimingInterceptor())
        InterceptorRegistry.register(RequestIdInterceptor())
        // Captures appKey now, so appKey must be set before the first read of either Retrofit that
        // forces this registration.
        InterceptorRegistry.register(
            SdkHeadersInterceptor(appKey, userIdentityStore, mediationNetworksService, headersFactory, cookieManager)
        )
    }

    // Retrofit
    internal val extendedTimeoutRetrofit: Retrofit by lazy {
        // Reading the registration first makes sure InterceptorRegistry holds the interceptors
        // before the first request through this client.
        interceptorsRegistration
        Retrofit.Builder().baseUrl(HostSupplier.getHost())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(extendedTimeoutHttpClient)
            .build()
    }
    /**
     * Same decoding and registration as extendedTimeoutRetrofit but on the client without the call
     * timeout; waterfall, events, segmentation, debugging-suite init and purchases APIs use it.
     */
    internal val retrofit: Retrofit by lazy {
        interceptorsRegistration
        Retrofit.Builder().baseUrl(HostSupplier.getHost())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(plainHttpClient)
            .build()
    }
    /**
     * Leaves interceptorsRegistration unread and uses Gson's default converter; hostsApi is built
     * from it while hostInterceptor is being created, and reading the registration here would
     * re-enter that still-running lazy.
     */
    internal val plainRetrofit: Retrofit by lazy {
        Retrofit.Builder().baseUrl(HostSupplier.getHost()).addConverterFactory(GsonConverterFactory.create())
            .client(plainHttpClient).build()
    }
    /**
     * Decodes with kotlinx.serialization rather than Gson, and its client is built from scratch,
     * so it has its own connection pool and only the interceptors listed here.
     */
    internal val serializationRetrofit: Retrofit by lazy {
        val builder = Retrofit.Builder().baseUrl(HostSupplier.getHost())
            .addConverterFactory(Json.asConverterFactory("application/json; charset=utf-8".toMediaType()))
        val clientBuilder = OkHttpClient.Builder()
            .addInterceptor(HostInterceptor(FixedHostResolver(hostSwitcher)))
        builder.client(
            clientBuilder
                .addInterceptor(
                    SdkHeadersInterceptor(appKey, userIdentityStore, mediationNetworksService, headersFactory, cookieManager)
                )
                .addInterceptor(ResponseCheckInterceptor())
                .cookieJar(JavaNetCookieJar(cookieManager))
                .build()
        ).build()
    }

    // APIs
    internal val configApi: ConfigApi by lazy { extendedTimeoutRetrofit.create(ConfigApi::class.java) }
    internal val waterfallApi: WaterfallApi by lazy { retrofit.create(WaterfallApi::class.java) }
    internal val eventsApi: EventsApi by lazy { retrofit.create(EventsApi::class.java) }
    internal val segmentationApi: SegmentationApi by lazy { retrofit.create(SegmentationApi::class.java) }
    /**
     * Used by the host switcher's remote provider, so host lists are fetched without forcing
     * interceptorsRegistration.
     */
    internal val hostsApi: HostsApi by lazy { plainRetrofit.create(HostsApi::class.java) }
    internal val debuggingSuiteInitApi: DebuggingSuiteInitApi by lazy {
        retrofit.create(DebuggingSuiteInitApi::class.java)
    }
    /**
     * The only API on serializationRetrofit, so its payload types must be kotlinx-serializable
     * rather than Gson-mapped.
     */
    internal val logsApi: LogsApi by lazy { serializationRetrofit.create(LogsApi::class.java) }
    /**
     * Its own base URL and the 5-second client, so this call carries no SDK interceptors or
     * cookies.
     */
    internal val staticConfigApi: StaticConfigApi by lazy {
        Retrofit.Builder().baseUrl("https://static-config.example/")
            .addConverterFactory(GsonConverterFactory.create()).client(shortTimeoutHttpClient).build()
            .create(StaticConfigApi::class.java)
    }

    // Static config
    internal val inMemoryStaticConfigCache: StaticConfigCache by lazy { InMemoryStaticConfigCache() }
    internal val persistentStaticConfigCache: StaticConfigCache by lazy {
        val application = requireApplication()
        val keyValueStore = KeyValueStore(application.staticConfigDataStore)
        PersistentStaticConfigCache(keyValueStore)
    }
    /**
     * Captures appKey and both caches at first read; appKey must be set by then or the read
     * throws.
     */
    internal val staticConfigRepository: StaticConfigRepository by lazy {
        StaticConfigRepository(
            staticConfigApi,
            appKey,
            ResponseDecoder(),
            inMemoryStaticConfigCache,
            persistentStaticConfigCache,
            timeProvider
        )
    }
    internal val userIdentityStore: UserIdentityStore by lazy {
        DataStoreUserIdentityStore(keyValueStoreOf(requireApplication()))
    }
    internal val errorMapper: ErrorMapper by lazy { DefaultErrorMapper() }
    internal val elapsedTimeProvider: ElapsedTimeProvider by lazy { SystemElapsedTimeProvider() }
    /**
     * Captures configParser at first read; swap the parser before anything reads configRepository.
     */
    internal val configRepository: ConfigRepository by lazy {
        ConfigRepository(configApi, elapsedTimeProvider, configParser, endpointResolver, errorMapper)
    }

    // Waterfall
    internal val circuitBreakerStateStore: CircuitBreakerStateStore by lazy {
        val application = requireApplication()
        // Circuit breaker state goes to its own circuitBreakerDataStore, not the shared
        // keyValueStoreOf store used elsewhere.
        val keyValueStore = KeyValueStore(application.circuitBreakerDataStore)
        DataStoreCircuitBreakerStateStore(keyValueStore, elapsedTimeProvider)
    }
    internal val circuitBreakerConfigStore: ObjectStore<CircuitBreakerConfig> by lazy {
        CircuitBreakerConfigStore(keyValueStoreOf(requireApplication()))
    }
    internal val circuitBreakerConfig: CircuitBreakerConfig by lazy {
        // Read from storage once; when read() returns null DEFAULT is used, and a config written
        // later is not picked up by this cached value.
        circuitBreakerConfigStore.read() ?: CircuitBreakerConfig.DEFAULT
    }
    internal val adLoadingSettings: AdLoadingSettings by lazy { AdLoadingSettings() }
    internal val retryPolicy: RetryPolicy by lazy { RetryPolicy() }
    /**
     * ResponseDecoder() and retryPolicy are passed as shown; this repository is used when the
     * circuit breaker toggle is off at the factories' first read.
     */
    internal val waterfallRepository: RemoteWaterfallRepository by lazy {
        RemoteWaterfallRepository(
            WaterfallRequester(waterfallApi, retryPolicy, retryPolicy, eventTracker),
            ResponseDecoder(),
            endpointResolver,
            errorMapper
        )
    }
    /**
     * Same shape as waterfallRepository, but requests pass through CircuitBreakerWaterfallApi,
     * which also reads the circuit breaker state store, config and static config before calling
     * waterfallApi.
     */
    internal val circuitBreakerWaterfallRepository: RemoteWaterfallRepository by lazy {
        RemoteWaterfallRepository(
            WaterfallRequester(
                CircuitBreakerWaterfallApi(
                    waterfallApi,
                    circuitBreakerStateStore,
                    dispatchers,
                    circuitBreakerConfig,
                    ResponseDecoder(),
                    staticConfigRepository
                ),
                retryPolicy,
                retryPolicy,
                eventTracker
            ),
            ResponseDecoder(),
            endpointResolver,
            errorMapper
        )
    }

    // Ads
    internal val adExpirationTracker: AdExpirationTracker by lazy {
        // Decided once: the toggle value at first read fixes which tracker every ad uses for the
        // rest of the process.
        if (XMediatorToggles.isAdExpirationEventEnabled) {
            DefaultAdExpirationTracker(eventsTracker, eventPayloadBuilder, eventLogger, dispatchers)
        } else {
            NoOpAdExpirationTracker
        }
    }
    internal val adExpirationNotifier: AdExpirationNotifier by lazy {
        // Passing a lambda delays building the tracker; otherwise adStateNotifier would build this
        // notifier, then the tracker, then eventPayloadBuilder, whose AdStateSnapshotProvider
        // reads adStateNotifier again while it is still being built.
        DeferredAdExpirationNotifier { adExpirationTracker }
    }
    /**
     * Public, unlike most members; the GC tracker and heartbeat sub-toggles are read once when the
     * telemetry is built.
     */
    val memoryTelemetry: MemoryTelemetry by lazy {
        val application = requireApplication()
        val coroutineDispatchers = dispatchers
        if (XMediatorToggles.isMemoryTelemetryEnabled) {
            DefaultMemoryTelemetry(
                application,
                coroutineDispatchers,
                XMediatorToggles.isMemoryTelemetryGcTrackerEnabled,
                XMediatorToggles.isMemoryTelemetryHeartbeatEnabled
            )
        } else {
            NoOpMemoryTelemetry
        }
    }
    internal val adStateNotifier: AdStateNotifier by lazy { AdStateNotifier(adExpirationNotifier, memoryTelemetry) }
    internal val adEventsBus: AdEventsBus by lazy { InMemoryAdEventsBus() }
    internal val adEventsBusObserver: AdEventsBusObserver by lazy { AdEventsBusObserver(adEventsBus) }
    internal val testModeWaterfallRepository: TestModeWaterfallRepository by lazy { TestModeWaterfallRepository() }
    /**
     * The circuit breaker choice is evaluated separately here and in standardWaterfallFactory, so
     * both factories get the same repository only if the toggle doesn't change between their first
     * reads.
     */
    internal val preloadWaterfallFactory: PreloadWaterfallFactory by lazy {
        PreloadWaterfallFactory(
            if (XMediatorToggles.isCircuitBreakerEnabled) circuitBreakerWaterfallRepository else waterfallRepository,
            testModeWaterfallRepository,
            dispatchers,
            adNotificationsRelay,
            eventLogger,
            appInfo,
            headersFactory,
            mediationNetworksService,
            exitReasonsTracker,
            userContextService,
            sessionTracker,
            adStateNotifier,
            adEventsBus,
            behavioralStatsReporter,
            abTestService
        )
    }
    internal val standardWaterfallFactory: StandardWaterfallFactory by lazy {
        StandardWaterfallFactory(
            if (XMediatorToggles.isCircuitBreakerEnabled) circuitBreakerWaterfallRepository else waterfallRepository,
            testModeWaterfallRepository,
            dispatchers,
            adNotificationsRelay,
            eventLogger,
            appInfo,
            headersFactory,
            mediationNetworksService,
            exitReasonsTracker,
            userContextService,
            sessionTracker,
            adStateNotifier,
            adEventsBus,
            behavioralStatsReporter,
            abTestService
        )
    }
    /**
     * Its fields are read directly by createFullscreenAd(), which builds StandardAdLoader itself
     * instead of calling this factory.
     */
    internal val standardAdLoaderFactory: StandardAdLoaderFactory by lazy {
        StandardAdLoaderFactory(requireApplication(), standardWaterfallFactory, adLoadingSettings, dispatchers)
    }
    internal val preloadAdLoaderFactory: PreloadAdLoaderFactory by lazy {
        PreloadAdLoaderFactory(requireApplication(), preloadWaterfallFactory, adLoadingSettings, dispatchers)
    }
    internal val headersFactory: HeadersFactory by lazy { DefaultHeadersFactory(userIdentityStore, userSettingsHeaders) }
    /**
     * Receives the nullable exitInfoProvider, which is null below API 30.
     */
    internal val exitReasonsTracker: ExitReasonsTracker by lazy { DefaultExitReasonsTracker(eventLogger, exitInfoProvider) }
    /**
     * Preloaded ads are loaded through preloadAdLoaderFactory, so the preload path uses
     * preloadWaterfallFactory rather than the standard one.
     */
    internal val preloadQueue: PreloadQueue by lazy {
        PreloadQueue(dispatchers, adStateNotifier, preloadAdLoaderFactory, errorMapper)
    }
    internal val showAttemptsRegistry: ShowAttemptsRegistry by lazy { InMemoryShowAttemptsRegistry() }
    /**
     * Shares adStateNotifier and placementRegistry with the on-demand path, so preloaded and
     * on-demand ads report state to the same notifier.
     */
    internal val preloadManager: PreloadManager by lazy {
        PreloadManager(dispatchers, adStateNotifier, preloadQueue, showAttemptsRegistry, placementRegistry)
    }
    internal val adLoadControllerFactory: AdLoadControllerFactory by lazy {
        AdLoadControllerFactory(preloadManager, standardAdLoaderFactory, dispatchers)
    }

    // Session stats
    internal val sessionStatsDatabase: SessionStatsDatabase by lazy {
        // Session stats, purchases and impressions DAOs all come from this one database instance.
        SessionStatsDatabase.getInstance(requireApplication())
    }
    internal val sessionStatsRepository: SessionStatsRepository by lazy {
        SessionStatsRepository(sessionStatsDatabase.sessionStatsDao())
    }
    internal val statsConfigStore: StatsConfigStore by lazy {
        DataStoreStatsConfigStore(keyValueStoreOf(requireApplication()), Gson())
    }
    /**
     * Gated once by its toggle; when enabled, building it also builds sessionStatsService and
     * purchasesSegmentation.
     */
    internal val behavioralStatsReporter: BehavioralStatsReporter by lazy {
        if (XMediatorToggles.isBehavioralStatsReportEnabled) {
            DefaultBehavioralStatsReporter(
                sessionStatsService,
                purchasesSegmentation,
                statsConfigStore,
                dispatchers,
                timeProvider,
                eventTracker,
                sessionStatsRepository
            )
        } else {
            NoOpBehavioralStatsReporter()
        }
    }
    internal val sessionStatsService: SessionStatsService by lazy {
        if (XMediatorToggles.isSegmentationSessionStatsEnabled) {
            // SupervisorJob keeps one failed task from cancelling the others; the same scope is
            // given to the service and to its SerialTaskRunner.
            val scope = CoroutineScope(SupervisorJob() + dispatchers.io)
            DefaultSessionStatsService(
                scope,
                EventDebouncer(),
                SerialTaskRunner(scope, dispatchers),
                eventTracker,
                sessionStatsRepository,
                statsConfigStore,
                dispatchers
            )
        } else {
            NoOpSessionStatsService()
        }
    }
    internal val impressionRecorder: ImpressionRecorder by lazy {
        // Its scope has a SupervisorJob but no dispatcher, so coroutines launched in it run on
        // Dispatchers.Default.
        ImpressionRecorder(sessionStatsService, sessionTracker, CoroutineScope(SupervisorJob()), impressionsStore)
    }
    /**
     * The internal event tracker read by eventLogger, stats, purchases, capping and impressions;
     * it is not eventsTracker.
     */
    internal val eventTracker: EventTracker by lazy { EventTracker(EventTrackerBackend(UuidGenerator()), dispatchers) }
    internal val initializationStateHolder: InitializationStateHolder by lazy { DefaultInitializationStateHolder() }

    // DebuggingSuite
    internal val x3mNetworkRepository: X3MNetworkRepository by lazy { X3MInMemoryNetworkRepository() }
    internal val networkRepository: NetworkRepository by lazy { InMemoryNetworkRepository() }
    internal val abTestRepository: ABTestRepository by lazy { createHybridABTestRepository() }
    internal val mediationRepository = InMemoryMediationRepository()
    internal val shakeDetector: OneShakeDetector by lazy {
        OneShakeDetector(requireApplication(), debuggingSuiteRepository)
    }
    internal val applicationStateObserver: ApplicationStateObserver by lazy {
        ApplicationStateObserver(requireApplication())
    }
    internal val packageManagerService: PackageManagerServiceDefault by lazy { PackageManagerServiceDefault() }
    internal val placementRepository: PlacementRepository by lazy { InMemoryPlacementRepository() }
    /**
     * Reads debuggingSuiteInitApi through `retrofit`, so building it forces interceptor
     * registration.
     */
    internal val debuggingSuiteRepository: DebuggingSuiteRepository by lazy {
        DebuggingSuiteRepositoryDefault(
            networkRepository,
            x3mNetworkRepository,
            abTestService,
            mediationService,
            debuggingSuiteInitApi,
            mediationNetworksService,
            dispatchers,
            packageManagerService,
            placementRepository
        )
    }
    internal val eventViewerRepository: InMemoryEventViewerRepository by lazy { InMemoryEventViewerRepository() }
    internal val healthCheckGateResolver: HealthCheckGateResolver by lazy {
        HealthCheckGateResolver(healthCheckRepository)
    }
    internal val healthCheckRepository: HealthCheckRepository by lazy { InMemoryHealthCheckRepository() }
    internal val healthCheckService: DefaultHealthCheckService by lazy {
        DefaultHealthCheckService(healthCheckRepository, healthCheckGateResolver)
    }
    internal val healthCheckReportService: HealthCheckReportService by lazy {
        DefaultHealthCheckReportService(timeProvider)
    }
    internal val healthCheckBadgeNotifier: HealthCheckBadgeNotifier by lazy {
        // Both lambdas are read on each call, so the debugging suite repository is built on first
        // use and activityProvider must be set by then.
        DefaultHealthCheckBadgeNotifier(
            { debuggingSuiteRepository.isLoomitScope() },
            { activityProvider.provide() }
        )
    }
    internal val healthCheckCollector: DefaultHealthCheckCollector by lazy {
        DefaultHealthCheckCollector(
            healthCheckGateResolver,
            timeProvider,
            HealthCheckAnalyzerFactory(userContextService),
            healthCheckRepository,
            healthCheckReportService,
            healthCheckBadgeNotifier,
            requireApplication()
        )
    }
    internal val testingToolsService: TestingToolsService by lazy {
        TestingToolsService(x3mNetworkRepository, DefaultTestingToolsRepository())
    }
    internal val getSelectedNetwork: GetSelectedNetwork by lazy {
        GetSelectedNetwork(debuggingSuiteRepository, selectedNetworkRepository, networkStatusService)
    }
    /**
     * This service and the next three each make their own CoroutineDispatchers() instead of using
     * the shared `dispatchers`.
     */
    internal val adapterStatusMapperService: AdapterStatusMapperService by lazy {
        val coroutineDispatchers = CoroutineDispatchers()
        ReflectionAdapterStatusMapperService(adapterRegistry, coroutineDispatchers)
    }
    internal val networkStatusService: NetworkStatusService by lazy {
        NetworkStatusService(x3mNetworkRepository, networkStatusMapperService, CoroutineDispatchers())
    }
    internal val mediationService: MediationService by lazy {
        MediationService(mediationRepository, adapterStatusMapperService, CoroutineDispatchers())
    }
    internal val abTestService: ABTestService by lazy { ABTestService(abTestRepository, CoroutineDispatchers()) }

    internal val sessionTracker: SessionTracker by lazy {
        SessionTracker(timeProvider, keyValueStoreOf(requireApplication()), eventTracker, dispatchers)
    }
    internal val userSettingsHeaders: UserSettingsHeaders by lazy {
        DefaultUserSettingsHeaders(userSettingsRepository)
    }
    internal val loggersFactory: LoggersFactory by lazy { LoggersFactory() }
    internal val adLogsService: AdLogsService by lazy { AdLogsService(AdLogsFormatter()) }
    internal val fullscreenShowGuard: FullscreenShowGuard by lazy { FullscreenShowGuard() }

    // Capping
    internal val cappingChecker: DefaultCappingChecker by lazy {
        DefaultCappingChecker(cappingRulesHolder, cappingStatusProvider)
    }
    /**
     * Returns the CappingRulesHolder singleton itself; nothing is constructed here, so every
     * capping member shares one rules holder.
     */
    internal val cappingRulesHolder: CappingRulesHolder by lazy { CappingRulesHolder }
    internal val cappingStatusProvider: CappingStatusProvider by lazy { CappingStatusProvider(cappingEvaluator) }
    internal val cappingRuleParser: CappingRuleParser by lazy {
        CappingRuleParser(timeProvider, eventTracker, cappingRulesHolder)
    }
    /**
     * Reads its four data sources through cappingDataSources; building it builds all four sources,
     * including purchases and session stats.
     */
    internal val cappingEvaluator: CappingEvaluator by lazy {
        CappingEvaluator(cappingDataSources, cappingRulesHolder, cappingRuleParser)
    }
    internal val cappingDataSources: CappingDataSources by lazy {
        CappingDataSources(
            sessionStatsCappingSource,
            impressionsCappingSource,
            purchasesCappingSource,
            networksCappingSource
        )
    }
    internal val impressionsCappingSource: CappingDataSource by lazy { ImpressionsCappingSource(impressionsStore) }
    internal val sessionStatsCappingSource: CappingDataSource by lazy {
        SessionStatsCappingSource(sessionStatsService)
    }
    internal val purchasesCappingSource: CappingDataSource by lazy { PurchasesCappingSource(purchasesSegmentation) }
    internal val networksCappingSource: CappingDataSource by lazy {
        NetworksCappingSource(mediationNetworksService, sessionTracker)
    }

    // Events
    internal val eventPayloadBuilder: EventPayloadBuilder by lazy {
        // A new AdStateSnapshotProvider is wrapped around the shared adStateNotifier; every event
        // payload built here shares this one builder.
        val info = appInfo
        val networksService = mediationNetworksService
        val headers = headersFactory
        val contextService = userContextService
        val tracker = sessionTracker
        val stateSnapshotProvider = AdStateSnapshotProvider(adStateNotifier)
        val uuidGenerator = UuidGenerator()
        EventPayloadBuilder(uuidGenerator, networksService, contextService, stateSnapshotProvider, tracker, headers, info)
    }
    internal val networkStatusMapperService: NetworkStatusMapperService by lazy {
        val coroutineDispatchers = CoroutineDispatchers()
        val service = ReflectionNetworkStatusMapperService(adapterRegistry, coroutineDispatchers)
        // The cache wraps the reflection mapper together with a single extra provider, all on one
        // private dispatcher set.
        val providers = listOf(MetaViaAdMobNetworkStatusProvider(coroutineDispatchers))
        CacheNetworkStatusMapperService(service, providers, coroutineDispatchers)
    }
    internal val runtimeWarningsRegistry: RuntimeWarningsRegistry by lazy { RuntimeWarningsRegistry() }
    internal val appEventsTracker: AppEventsTracker by lazy {
        // Built only when the toggle is on and appKey is set at first read; a read before appKey
        // is assigned caches the no-op tracker for the whole process.
        if (XMediatorToggles.isAppEventTrackerEnabled && isAppKeySet()) {
            DefaultAppEventsTracker(mediationRegistry, eventPayloadBuilder, eventsTracker)
        } else {
            NoOpAppEventsTracker()
        }
    }

    // Purchases
    internal val purchasesRepository: PurchasesRepository by lazy {
        PurchasesRepository(sessionStatsDatabase.purchasesDao())
    }
    internal val purchasesSegmentation: PurchasesSegmentation by lazy {
        if (XMediatorToggles.isPurchasesSegmentationEnabled && isAppKeySet()) {
            // Same appKey timing rule as appEventsTracker; note it gets a fresh TimeProvider()
            // rather than the shared timeProvider.
            DefaultPurchasesSegmentation(purchasesRepository, purchasesReporter, eventTracker, UuidGenerator(), TimeProvider())
        } else {
            NoOpPurchasesSegmentation()
        }
    }
    internal val purchasesRemoteService: PurchasesRemoteService by lazy {
        // Created from `retrofit`, so reading this forces interceptor registration and needs
        // appKey set.
        val api = retrofit.create(PurchasesApi::class.java)
        val resolver = endpointResolver
        PurchasesRemoteService(api, resolver)
    }
    internal val purchasesReporter: PurchasesReporter by lazy {
        val repository = purchasesRepository
        val remoteService = purchasesRemoteService
        val info = appInfo
        val headers = headersFactory
        val networksService = mediationNetworksService
        val tracker = sessionTracker
        val contextService = userContextService
        // The event factory shares appInfo, headers, networks service, session tracker and user
        // context with eventPayloadBuilder.
        val eventFactory = PurchaseEventFactory(info, headers, networksService, tracker, contextService)
        PurchasesReporter(repository, remoteService, eventFactory)
    }

    internal val adOpportunityTracker: AdOpportunityTracker by lazy {
        // Same first-read caching as the other appKey-gated trackers; the capping toggle is also
        // read once, choosing the real checker or NoOpCappingChecker.
        if (XMediatorToggles.isAdOpportunityEventTrackerEnabled && isAppKeySet()) {
            val payloadBuilder = eventPayloadBuilder
            val tracker = eventsTracker
            val checker: CappingChecker =
                if (XMediatorToggles.isCappingEnabled) cappingChecker else NoOpCappingChecker
            val stateNotifier = adStateNotifier
            val logsService = adLogsService
            val attemptsRegistry = showAttemptsRegistry
            DefaultAdOpportunityTracker(payloadBuilder, tracker, checker, stateNotifier, logsService, attemptsRegistry)
        } else {
            NoOpAdOpportunityTracker()
        }
    }

    // Impressions
    internal val impressionsRepository: ImpressionsRepository by lazy {
        ImpressionsRepository(sessionStatsDatabase.impressionsDao())
    }
    internal val impressionsStore: ImpressionsStore by lazy {
        // When the toggle is off, impressionsCappingSource and impressionRecorder receive the
        // no-op store.
        if (XMediatorToggles.isImpressionDatabaseEventsEnabled) {
            DatabaseImpressionsStore(impressionsRepository, TimeProvider(), eventTracker)
        } else {
            NoOpImpressionsStore()
        }
    }
    internal val adCapping: AdCapping by lazy {
        // EnabledAdCapping shares cappingRulesHolder and impressionsStore with the evaluator
        // chain.
        if (XMediatorToggles.isCappingEnabled) {
            EnabledAdCapping(cappingManager, cappingRulesHolder, impressionsStore)
        } else {
            DisabledAdCapping()
        }
    }
    internal val cappingManager: CappingManager by lazy {
        // Evaluation runs in an io-bound supervisor scope while the SerialTaskRunner gets a
        // separate main-thread supervisor scope.
        CappingManager(
            cappingEvaluator,
            CoroutineScope(dispatchers.io + SupervisorJob()),
            EventDebouncer(),
            SerialTaskRunner(CoroutineScope(dispatchers.main + SupervisorJob()), dispatchers),
            dispatchers
        )
    }
    internal val fullscreenAdsRegistry: FullscreenAdsRegistry by lazy { FullscreenAdsRegistry() }
    internal val networksReportBuilder: NetworksReportBuilder by lazy {
        NetworksReportBuilder(mediationNetworksService, userContextService)
    }
    internal val networksReportScheduler: NetworksReportScheduler by lazy {
        // Its scope has a plain Job (none was given), so one uncaught failure cancels later
        // scheduled reports.
        NetworksReportScheduler(networksReportBuilder, CoroutineScope(dispatchers.background))
    }

    fun clearCookies(): Boolean {
        // Empties the one store every cookie jar here reads, so all clients lose their cookies;
        // returns true only if the store changed, and builds the cookie manager if it isn't built
        // yet.
        return cookieManager.cookieStore.removeAll()
    }

    fun isAppKeySet(): Boolean {
        // Lets the toggle-gated trackers check for appKey without triggering the lateinit
        // exception.
        return ::appKey.isInitialized
    }

    fun isInitialized(): Boolean {
        // The log message is built in a lambda, so describeInitialized runs only when the debug
        // logger evaluates it.
        val isInitialized = initializationStateHolder.currentState() == InitializationState.INITIALIZED
        XMediatorLogger.debug(Category.initialization) { describeInitialized(isInitialized) }
        return isInitialized
    }

    /**
     * Both lambdas are read when the tracker invokes them, not here, so the gated trackers they
     * read are built and cached then; each call of the second lambda makes a new supervisor scope.
     */
    fun createAppLifecycleTracker(): LazyAppLifecycleTracker {
        return LazyAppLifecycleTracker(
            { isAppKeySet() },
            {
                DefaultAppLifecycleTracker(
                    CoroutineScope(SupervisorJob() + CoroutineDispatchers().background),
                    purchasesSegmentation,
                    adOpportunityTracker,
                    appEventsTracker
                )
            }
        )
    }

    /**
     * Throws IllegalStateException while `application` is null; any lazy that calls it then stays
     * unbuilt and is retried on the next read.
     */
    fun requireApplication(): Application {
        return application
            ?: throw IllegalStateException("Application should not be null. Make sure to call XMediator.initialize() before requesting any ads.")
    }

    /**
     * Example: true gives "isInitialized: true".
     */
    internal fun describeInitialized(isInitialized: Boolean): String {
        return "isInitialized: $isInitialized"
    }

    /**
     * Each call makes a fresh random UUID, shortened into the instance id used by the logger,
     * event reporter and ad; the cached factories and registries are shared with every other ad.
     */
    fun createFullscreenAd(type: AdType, format: AdFormat.Fullscreen, placementId: String): FullscreenAd {
        val uuid = UUID.randomUUID()
        val instanceId = uuid.short()
        val logger = AdTypeLogger(type, instanceId, placementId)
        // The same reporter goes to both the notifier and the FullscreenAd, so both report through
        // one instance.
        val adEventsReporter = createAdEventsReporter(placementId, type, instanceId)
        val controllerFactory = adLoadControllerFactory
        val request = AdFormat.FullscreenRequest(format)
        // Membership is decided by contains() over primary followed by secondary, comparing
        // against PreloadPlacement(placementId, false, false).
        val placements = controllerFactory.preloadConfig.placementsFor(request)
        // Preloaded placements are served from the preload pipeline, the rest load on demand.
        val controller: AdLoadController =
            if ((placements.primary + placements.secondary).contains(PreloadPlacement(placementId, false, false))) {
                val source = controllerFactory.preloadManager.sourceFor(request)
                val controllerDispatchers = controllerFactory.dispatchers
                PreloadedAdLoadController(source, request, controllerDispatchers)
            } else {
                // Builds StandardAdLoader directly from the standard loader factory's fields, so a
                // change to that factory's own build logic wouldn't apply here.
                val loaderFactory = controllerFactory.standardAdLoaderFactory
                val loaderApplication = loaderFactory.application
                val waterfallFactory = loaderFactory.waterfallFactory
                val loadingSettings = loaderFactory.adLoadingSettings
                val loaderDispatchers = loaderFactory.dispatchers
                val loader = StandardAdLoader(loaderApplication, waterfallFactory, request, loadingSettings, loaderDispatchers)
                StandardAdLoadController(loader, request)
            }
        val coroutineDispatchers = dispatchers
        val relay = adNotificationsRelay
        val recorder = impressionRecorder
        val logsService = adLogsService
        val instanceLogger = AdInstanceLogger(instanceId, placementId, type, logsService)
        val notifier = FullscreenAdNotifier(type, adEventsReporter, relay, recorder, instanceLogger)
        val registry = placementRegistry
        val showGuard = fullscreenShowGuard
        val expirationNotifier = adExpirationNotifier
        val showTimer = AdShowTimer()
        return FullscreenAd(
            instanceId,
            placementId,
            type,
            coroutineDispatchers,
            logger,
            notifier,
            adEventsReporter,
            showTimer,
            controller,
            registry,
            showGuard,
            expirationNotifier
        )
    }

    /**
     * Builds a new loader and controller per call, sharing the cached adapter factory, unit config
     * repository, mediation registry and view factory.
     */
    fun createBannerAd(
        callbacks: BannerCallbacks,
        placementId: String,
        format: AdFormat,
        size: Banner.Size?,
        refreshPolicy: BannerRefreshPolicy,
        viewProvider: BannerViewProvider
    ): BannerAdController {
        val application = requireApplication()
        val type = adTypeOf(format)
        val coroutineDispatchers = dispatchers
        val adapterFactory = networkAdapterFactory
        val unitConfigRepository = adUnitConfigRepository
        val registry = mediationRegistry
        val adLoader = BannerAdLoader(
            placementId,
            application,
            type,
            size,
            coroutineDispatchers,
            adapterFactory,
            unitConfigRepository,
            registry
        )
        val viewFactory = bannerViewFactory
        // A fresh AdLogsFormatter per banner rather than the one inside adLogsService.
        val formatResolver = BannerFormatResolver(format, AdLogsFormatter())
        return BannerAdController(adLoader, viewFactory, callbacks, formatResolver, placementId, format, refreshPolicy, viewProvider)
    }

    /**
     * The caller supplies the Application; activityProvider is read now, so it must already be
     * assigned or this throws.
     */
    fun createNetworkLoadSession(
        placementId: String,
        adapter: AdapterInstance,
        parameters: LoadParameters,
        application: Application,
        instanceId: String
    ): NetworkLoadSession {
        val adapterFactory = networkAdapterFactory
        val contextService = userContextService
        val relay = adNotificationsRelay
        val provider = activityProvider
        return NetworkLoadSession(
            placementId,
            adapter,
            parameters,
            adapterFactory,
            contextService,
            relay,
            application,
            instanceId,
            provider
        )
    }

    /**
     * Builds a new reporter per ad: the type logger, payload factory, viewer event and UUID
     * generator are fresh, while the trackers, bus, repositories and settings are shared.
     */
    fun createAdEventsReporter(placementId: String, type: AdType, instanceId: String?): AdEventsReporter {
        val typeEventLogger = AdTypeEventLogger(type, eventLogger)
        // The event mapper is chosen by ad type from AdServicesLocator, and that locator is also
        // handed to the payload factory.
        val eventMapper = AdServicesLocator.eventMapperFor(type)
        val tracker = eventsTracker
        val factory = EventPayloadFactory(placementId, type, AdServicesLocator)
        val event = SaveViewerEvent(timeProvider, eventViewerRepository, eventViewerSettings, debuggingSuiteRepository)
        val bus = adEventsBus
        val coroutineDispatchers = dispatchers
        val uuidGenerator = UuidGenerator()
        val payloadBuilder = eventPayloadBuilder
        return AdEventsReporter(
            typeEventLogger,
            eventMapper,
            tracker,
            payloadBuilder,
            factory,
            event,
            instanceId,
            bus,
            uuidGenerator,
            coroutineDispatchers
        )
    }

    /**
     * Stores its state through the same keyValueStoreOf store as most other persisted members.
     */
    private fun createHybridABTestRepository(): HybridABTestRepository {
        return HybridABTestRepository(keyValueStoreOf(requireApplication()))
    }

    private fun createCookieManager(): CookieManager {
        return CookieManager().apply {
            // ACCEPT_ALL keeps cookies from any host, so every response on the cookie-jar clients
            // can add to the shared store.
            setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        }
    }

    private fun createBaseHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(InterceptorRegistry)
            .cookieJar(JavaNetCookieJar(cookieManager))
            .build()
    }

    private fun createExtendedTimeoutClient(): OkHttpClient {
        return baseHttpClient.newBuilder()
            .callTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    private fun createDefaultHttpClient(): OkHttpClient {
        // An unmodified copy gives a separate OkHttpClient object that keeps the base client's
        // interceptors, cookie jar and shared pools.
        return baseHttpClient.newBuilder().build()
    }

    private fun createShortTimeoutClient(): OkHttpClient {
        // A fresh builder on purpose of scope: no registry interceptor and no cookie jar, only the
        // 5-second call limit.
        return OkHttpClient.Builder()
            .callTimeout(5, TimeUnit.SECONDS)
            .build()
    }

    private fun createImageDownloader(): OkHttpImageDownloader {
        // A default OkHttpClient plus the InMemoryImagesRepository object, so downloaded images
        // are kept in that one shared repository.
        return OkHttpImageDownloader(OkHttpClient(), InMemoryImagesRepository)
    }
}
