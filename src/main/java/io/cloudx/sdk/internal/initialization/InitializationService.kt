package io.cloudx.sdk.internal.initialization

import android.content.Context
import android.os.Build
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.CXSdkContext
import io.cloudx.sdk.internal.CX_SDK_VERSION
import io.cloudx.sdk.internal.ads.fullscreen.rewarded.RewardedManagerFactory
import io.cloudx.sdk.internal.bid.BidSignalsProvider
import io.cloudx.sdk.internal.tracker.SessionMetricsTracker
import io.cloudx.sdk.internal.config.ConfigRequest
import io.cloudx.sdk.internal.config.ConfigService
import io.cloudx.sdk.internal.httpclient.CloudXHttpClient
import io.cloudx.sdk.internal.ilrd.IlrdService
import io.cloudx.sdk.internal.ilrd.IlrdTracker
import io.cloudx.sdk.internal.ilrd.provider.IlrdProvider
import io.cloudx.sdk.internal.ilrd.provider.PublisherReportedIlrd
import io.cloudx.sdk.internal.nefta.CXNeftaApi
import io.cloudx.sdk.internal.nefta.CXNeftaRequestProvider
import io.cloudx.sdk.internal.nefta.CXNeftaService
import io.cloudx.sdk.internal.nefta.CXNeftaStateRepository
import io.cloudx.sdk.internal.privacy.AdapterPrivacyForwarder
import io.cloudx.sdk.internal.store.CXPendingEventStore
import io.cloudx.sdk.internal.telemetry.EventTelemetryApi
import io.cloudx.sdk.internal.telemetry.EventTelemetryEndpoints
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetryMetricsCollector
import io.cloudx.sdk.internal.time.TrustedClock
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.wire.v2.SDKBlockProvider
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Initialises the SDK: fetches its config from the init server and starts the services and
 * trackers the config asks for.
 */
internal class InitializationService {

    private val logger = CXLogger.forComponent("InitializationService")

    suspend fun initialize(
        context: Context,
        appKey: String,
        pluginVersion: String?,
        onConfigServiceCreated: (ConfigService) -> Unit,
    ): CXResult<CXSdkContext> {
        val configService = ConfigService(
            context = context,
            appKey = appKey,
            sdkVersion = CX_SDK_VERSION,
            configRequest = ConfigRequest(
                bundle = context.packageName,
                sdkVersion = CX_SDK_VERSION,
                pluginVersion = pluginVersion,
                os = "android",
                osVersion = Build.VERSION.RELEASE ?: "",
                deviceModel = Build.MODEL ?: "",
            ),
        )
        onConfigServiceCreated(configService)

        val config = when (val fetched = configService.fetchConfig()) {
            is CXResult.Success -> fetched.value
            is CXResult.Failure -> return fetched
        }
        logger.i("Config received: ${config.adUnits.size} ad unit(s)")

        val httpClient = CloudXHttpClient.instance(context)
        val telemetryApi = EventTelemetryApi(httpClient)
        val eventTelemetryTracker = EventTelemetryTracker(
            sdkBlockProvider = SDKBlockProvider(context.packageName, CX_SDK_VERSION),
            configPayload = config.telemetryPayload,
            endpoints = EventTelemetryEndpoints.fromJson(config.eventEndpoints),
            api = telemetryApi,
            pendingEventStore = CXPendingEventStore(),
            trustedClock = TrustedClock(),
        )
        val metricsTelemetryTracker = MetricsTelemetryTracker(config.metricsEndpointUrl, telemetryApi)
        TelemetryMetricsCollector.instance.attachTracker(metricsTelemetryTracker)

        val publisherReportedIlrd = PublisherReportedIlrd()
        val ilrdTracker = IlrdTracker(
            ilrdService = IlrdService(mapOf(IlrdProvider.Platform.PublisherReported to publisherReportedIlrd)),
            eventTelemetryTracker = eventTelemetryTracker,
            // The ad managers publish their auctions here; none runs before the first load.
            auctionResults = MutableSharedFlow(),
            publisherReportedIlrd = publisherReportedIlrd,
        )
        val neftaService = config.neftaInitUrl?.let { url ->
            CXNeftaService(CXNeftaStateRepository(context), CXNeftaRequestProvider(appKey), CXNeftaApi(httpClient, url))
        }
        val adapterPrivacyForwarder = AdapterPrivacyForwarder(emptyList()).also { it.startListening() }

        eventTelemetryTracker.trackInit()

        return CXResult.Success(
            CXSdkContext(
                appKey = appKey,
                config = config,
                configService = configService,
                eventTelemetryTracker = eventTelemetryTracker,
                metricsTelemetryTracker = metricsTelemetryTracker,
                ilrdTracker = ilrdTracker,
                neftaService = neftaService,
                adapterPrivacyForwarder = adapterPrivacyForwarder,
                rewardedManagerFactory = RewardedManagerFactory(
                    context = context,
                    appKey = appKey,
                    config = config,
                    adapterFactories = AdapterFactories(),
                    sessionMetricsTracker = SessionMetricsTracker(),
                    eventTelemetryTracker = eventTelemetryTracker,
                    metricsTelemetryTracker = metricsTelemetryTracker,
                    bidSignalsProvider = BidSignalsProvider(context.applicationContext),
                    neftaService = neftaService,
                ),
            )
        )
    }
}
