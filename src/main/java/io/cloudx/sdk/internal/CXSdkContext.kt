package io.cloudx.sdk.internal

import io.cloudx.sdk.CloudXSdkConfiguration
import io.cloudx.sdk.internal.ads.fullscreen.rewarded.RewardedManagerFactory
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.config.ConfigService
import io.cloudx.sdk.internal.ilrd.IlrdTracker
import io.cloudx.sdk.internal.nefta.CXNeftaService
import io.cloudx.sdk.internal.privacy.AdapterPrivacyForwarder
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker

/** What a successful initialisation leaves running: the config and the SDK's services and trackers. */
internal class CXSdkContext(
    val appKey: String,
    val config: Config,
    val configService: ConfigService,
    val eventTelemetryTracker: EventTelemetryTracker,
    val metricsTelemetryTracker: MetricsTelemetryTracker,
    val ilrdTracker: IlrdTracker,
    val neftaService: CXNeftaService?,
    val adapterPrivacyForwarder: AdapterPrivacyForwarder,
    val rewardedManagerFactory: RewardedManagerFactory,
)

/** The configuration handed to the publisher's listener when the SDK is initialised. */
internal val CXSdkConfiguration = CloudXSdkConfiguration()

/** The CloudX SDK version this build is: the lowest the bundled adapters accept. */
internal const val CX_SDK_VERSION = "4.5.0"
