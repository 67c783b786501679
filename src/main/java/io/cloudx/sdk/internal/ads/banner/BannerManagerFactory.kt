package io.cloudx.sdk.internal.ads.banner

import android.content.Context
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.adapter.AdapterParamsFactory
import io.cloudx.sdk.internal.ads.AdLifecycleTracker
import io.cloudx.sdk.internal.ads.AdLoader
import io.cloudx.sdk.internal.ads.AuctionCoordinator
import io.cloudx.sdk.internal.bid.BidApi
import io.cloudx.sdk.internal.bid.BidContext
import io.cloudx.sdk.internal.bid.BidResponseOverrideLoaderFactory
import io.cloudx.sdk.internal.bid.BidSignalsProvider
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.config.isArbiterEnabledFor
import io.cloudx.sdk.internal.config.isPostBidEnabledFor
import io.cloudx.sdk.internal.initialization.AdapterFactories
import io.cloudx.sdk.internal.nefta.CXNeftaService
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.tracker.SessionMetricsTracker
import kotlinx.coroutines.flow.StateFlow

/**
 * Builds the [AdViewManager] of a banner or MREC ad unit, as [io.cloudx.sdk.internal.ads.fullscreen.interstitial.InterstitialManagerFactory]
 * does for interstitials: an auction per load, each bid's adapter shown in [CXAdViewContainer].
 */
internal class BannerManagerFactory(
    context: Context,
    private val appKey: String,
    private val config: Config,
    private val adapterFactories: AdapterFactories,
    private val sessionMetricsTracker: SessionMetricsTracker,
    private val eventTelemetryTracker: EventTelemetryTracker,
    private val metricsTelemetryTracker: MetricsTelemetryTracker,
    private val bidSignalsProvider: BidSignalsProvider,
    private val neftaService: CXNeftaService? = null,
) {
    private val appContext = context.applicationContext

    private fun createAdapter(bidContext: BidContext, adFormat: CloudXAdFormat, listener: CloudXAdViewAdapterListener): CloudXAdViewAdapter =
        if (bidContext.bid.adNetwork == AdNetwork.CloudX) {
            adapterFactories.renderer.adView.create(
                adm = bidContext.bid.adm,
                listener = listener,
                creativeType = bidContext.bid.creativeType
                    ?: throw IllegalArgumentException("CloudX bid missing creativeType"),
            )
        } else {
            adapterFactories.adViews[bidContext.bid.adNetwork]!!.create(
                AdapterParamsFactory.createAdViewParams(
                    appContext = appContext,
                    adUnitId = bidContext.adUnitId,
                    adm = bidContext.bid.adm,
                    adapterExtras = bidContext.bid.adapterExtras,
                    adViewSize = if (adFormat == CloudXAdFormat.MREC) CloudXAdViewSize.MREC else CloudXAdViewSize.BANNER,
                    listener = listener,
                    adapterName = "${bidContext.bid.adNetwork}AdViewAdapter",
                ),
            )
        }

    fun createAdViewManager(
        adUnit: Config.AdUnit,
        adFormat: CloudXAdFormat,
        adViewContainer: CXAdViewContainer,
        bannerVisibility: StateFlow<Boolean>,
        refreshSeconds: Int,
        pubBidRequestExtrasProvider: () -> Map<String, Any>,
    ): AdViewManager {
        val adType = if (adFormat == CloudXAdFormat.MREC) AdType.AdView.MREC else AdType.AdView.Banner
        return AdViewManager(
            adUnitId = adUnit.id,
            adLoader = AdLoader(
                adUnitId = adUnit.id,
                adUnitName = adUnit.name,
                auctionCoordinator = AuctionCoordinator(
                    appKey = appKey,
                    adUnitId = adUnit.id,
                    adUnitName = adUnit.name,
                    adType = adType,
                    bidSignalsProvider = bidSignalsProvider,
                    pubBidRequestExtrasProvider = pubBidRequestExtrasProvider,
                    neftaService = neftaService,
                    arbiterEnabled = config.isArbiterEnabledFor(adUnit),
                    api = BidApi(
                        appContext = appContext,
                        auctionEndpointUrl = config.auctionEndpointUrl,
                        bidHttpRequestTimeoutMillis = adUnit.bidResponseTimeoutMillis,
                        bidHttpRequestMaxRetries = adUnit.bidRequestMaxRetries,
                        eventTelemetryTracker = eventTelemetryTracker,
                        bidResponseOverrideLoader = BidResponseOverrideLoaderFactory.create(appContext),
                    ),
                    eventTelemetryTracker = eventTelemetryTracker,
                    metricsTelemetryTracker = metricsTelemetryTracker,
                ),
                adUnitLoadTimeoutMillis = adUnit.adapterLoadTimeoutMillis,
                eventTelemetryTracker = eventTelemetryTracker,
                metricsTelemetryTracker = metricsTelemetryTracker,
                adType = adType,
                adapterFactory = { bidContext ->
                    AdViewAdapterWrapperImpl(
                        adFormat = adFormat,
                        adUnitId = bidContext.adUnitId,
                        networkName = bidContext.bid.networkNameRaw,
                        networkPlacement = bidContext.bid.networkPlacement,
                        revenue = bidContext.revenue,
                        placement = null,
                        customData = null,
                        adLifecycleTracker = AdLifecycleTracker(bidContext, sessionMetricsTracker, eventTelemetryTracker, metricsTelemetryTracker, null),
                        adViewContainer = adViewContainer,
                        auctionPayload = bidContext.auctionPayload,
                        bidPayload = bidContext.bidPayload,
                        arbiterAuctionPayload = bidContext.arbiterAuctionPayload,
                        arbiterBidPayload = bidContext.arbiterBidPayload,
                        createBannerAdapter = { listener -> createAdapter(bidContext, adFormat, listener) },
                    )
                },
                postBidEnabled = config.isPostBidEnabledFor(adUnit),
            ),
            bannerVisibility = bannerVisibility,
            refreshSeconds = refreshSeconds,
            metricsTelemetryTracker = metricsTelemetryTracker,
        )
    }
}
