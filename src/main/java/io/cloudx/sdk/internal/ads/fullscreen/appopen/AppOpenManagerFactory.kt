/*
 * Assembles one AppOpenManager per app-open ad unit from shared SDK services. Each call builds its
 * own bid API, auction coordinator and ad loader. It then gives the loader a factory that wraps
 * each bid context in an AppOpenAdapterWrapperImpl with its own lifecycle tracker. The network
 * adapter is chosen per bid: a registered app-open adapter when one exists, otherwise an
 * interstitial adapter wrapped to act as app-open. CloudX bids use the built-in renderer, and a
 * failing adapter is used when no interstitial adapter is registered either.
 */
package io.cloudx.sdk.internal.ads.fullscreen.appopen

import android.content.Context
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAppOpenAdapter
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterListener
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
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
import io.cloudx.sdk.internal.realizedprice.RealizedPriceFeed
import io.cloudx.sdk.internal.renderer.MetricsRendererTelemetry
import io.cloudx.sdk.internal.renderer.buildRendererTelemetryContext
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.tracker.SessionMetricsTracker
import io.cloudx.sdk.toCloudXError
import kotlinx.serialization.json.JsonObject

internal class AppOpenManagerFactory(
    context: Context,
    private val appKey: String,
    private val config: Config,
    private val adapterFactories: AdapterFactories,
    private val sessionMetricsTracker: SessionMetricsTracker,
    private val eventTelemetryTracker: EventTelemetryTracker,
    private val metricsTelemetryTracker: MetricsTelemetryTracker,
    private val bidSignalsProvider: BidSignalsProvider,
    private val realizedPriceFeed: RealizedPriceFeed? = null,
    private val neftaService: CXNeftaService? = null,
) {

    /**
     * The application context is kept rather than the passed context, so the bid APIs and adapters
     * built later do not hold a shorter-lived context such as an Activity.
     */
    private val appContext = context.applicationContext

    fun createAppOpenManager(
        adUnit: Config.AdUnit.AppOpen,
        pubBidRequestExtrasProvider: () -> JsonObject,
    ): AppOpenManager {
        // The timeout and retry limit come from the ad unit, so each manager gets a BidApi tuned
        // to its unit while the auction endpoint is shared from config.
        val bidApi = BidApi(
            appContext,
            config.auctionEndpointUrl,
            adUnit.bidResponseTimeoutMillis,
            adUnit.bidRequestMaxRetries,
            eventTelemetryTracker,
            BidResponseOverrideLoaderFactory.create(appContext),
        )

        // Arbiter use is evaluated once here per ad unit and passed as a fixed value.
        val coordinator = AuctionCoordinator(
            appKey = appKey,
            adUnitId = adUnit.id,
            adUnitName = adUnit.name,
            adType = AdType.AppOpen,
            bidSignalsProvider = bidSignalsProvider,
            pubBidRequestExtrasProvider = pubBidRequestExtrasProvider,
            neftaService = neftaService,
            arbiterEnabled = config.isArbiterEnabledFor(adUnit),
            api = bidApi,
            eventTelemetryTracker = eventTelemetryTracker,
            metricsTelemetryTracker = metricsTelemetryTracker,
        )

        // The adapterFactory lambda runs for each bid context the loader passes in, so every
        // wrapper gets a fresh AdLifecycleTracker bound to that bid. Creating the network adapter
        // is deferred to the createAppOpenAdapter callback, which receives its listener from the
        // wrapper.
        val adLoader = AdLoader(
            adUnitId = adUnit.id,
            adUnitName = adUnit.name,
            auctionCoordinator = coordinator,
            adUnitLoadTimeoutMillis = adUnit.adapterLoadTimeoutMillis,
            eventTelemetryTracker = eventTelemetryTracker,
            metricsTelemetryTracker = metricsTelemetryTracker,
            adType = AdType.AppOpen,
            adapterFactory = { context ->
                AppOpenAdapterWrapperImpl(
                    adUnitId = context.adUnitId,
                    networkName = context.bid.networkNameRaw,
                    networkPlacement = context.bid.networkPlacement,
                    revenue = context.revenue,
                    adLifecycleTracker = AdLifecycleTracker(
                        bidContext = context,
                        sessionMetricsTracker = sessionMetricsTracker,
                        eventTelemetryTracker = eventTelemetryTracker,
                        telemetryTracker = metricsTelemetryTracker,
                        realizedPriceFeed = realizedPriceFeed,
                    ),
                    auctionPayload = context.auctionPayload,
                    bidPayload = context.bidPayload,
                    arbiterAuctionPayload = context.arbiterAuctionPayload,
                    arbiterBidPayload = context.arbiterBidPayload,
                    createAppOpenAdapter = { listener ->
                        createAdapter(context, adUnit.name, listener)
                    },
                )
            },
            postBidEnabled = config.isPostBidEnabledFor(adUnit),
        )
        // The unit's show-confirmation timeout replaces the FullscreenAdManager default that
        // AppOpenManager would otherwise use.
        return AppOpenManager(adUnit.id, adLoader, adUnit.showConfirmationTimeoutMillis)
    }

    /**
     * Resolves the network adapter for one bid. A bid from a network present in
     * adapterFactories.appOpens gets that app-open adapter, with the ad unit id as placement and
     * the bid's adm as partner config. A CloudX bid, or one from a network missing from appOpens,
     * goes through createInterstitialAdapter with the listener converted. The result is then
     * wrapped in InterstitialBackedAppOpenAdapter.
     */
    private fun createAdapter(
        bidContext: BidContext,
        adUnitName: String,
        listener: CloudXAppOpenAdapterListener,
    ): CloudXAppOpenAdapter {
        val bidAdNetwork = bidContext.bid.adNetwork
        val adapterFactory = adapterFactories.appOpens[bidAdNetwork]
        // CloudX bids and networks without an app-open adapter are served through an interstitial adapter
        if (bidAdNetwork == AdNetwork.CloudX || adapterFactory == null) {
            return InterstitialBackedAppOpenAdapter(
                createInterstitialAdapter(bidContext, adUnitName, listener.asInterstitialAdapterListener())
            )
        }
        return adapterFactory.create(
            AdapterParamsFactory.createAppOpenParams(
                context = appContext,
                placement = bidContext.adUnitId,
                partnerConfig = bidContext.bid.adm,
                adapterExtras = bidContext.bid.adapterExtras,
                marketplaceExtras = emptyMap(),
                adapterListener = listener,
                logTag = "${bidAdNetwork}AppOpenAdapter",
            )
        )
    }

    /**
     * Builds the interstitial adapter behind the app-open fallback. CloudX bids use the SDK
     * renderer with the bid's markup, creative type and player config, plus telemetry context
     * tagged with the AppOpen ad type. Other networks use their registered interstitial adapter.
     */
    private fun createInterstitialAdapter(
        bidContext: BidContext,
        @Suppress("UNUSED_PARAMETER") adUnitName: String,
        listener: CloudXInterstitialAdapterListener,
    ): CloudXInterstitialAdapter {
        // requireNotNull throws IllegalArgumentException if a CloudX bid arrives without a
        // creativeType.
        if (bidContext.bid.adNetwork == AdNetwork.CloudX) {
            return adapterFactories.renderer.interstitial.create(
                appContext = appContext,
                adm = bidContext.bid.adm,
                listener = listener,
                creativeType = requireNotNull(bidContext.bid.creativeType) {
                    "CloudX bid missing creativeType -- should be filtered in jsonToBidResponse"
                },
                playerConfig = bidContext.bid.playerConfig,
                telemetry = MetricsRendererTelemetry(
                    metricsTelemetryTracker = metricsTelemetryTracker,
                    baseContext = buildRendererTelemetryContext(
                        bid = bidContext.bid,
                        auctionId = bidContext.auctionId,
                        adType = AdType.AppOpen.name,
                        auctionPayload = bidContext.auctionPayload,
                    ),
                ),
                expectedBidId = bidContext.bid.id,
                adomain = bidContext.bid.adomain,
            )
        }

        val params = AdapterParamsFactory.createInterstitialParams(
            appContext = appContext,
            adUnitId = bidContext.adUnitId,
            adm = bidContext.bid.adm,
            adapterExtras = bidContext.bid.adapterExtras,
            extra = emptyMap(),
            listener = listener,
            adapterName = "${bidContext.bid.adNetwork}InterstitialAdapter",
        )
        // If no interstitial adapter is registered for the network either, a
        // FailedInterstitialAdapter is returned instead of throwing. It is given the listener and
        // an INTERNAL_ERROR naming the network.
        return adapterFactories.interstitials[bidContext.bid.adNetwork]?.create(params)
            ?: FailedInterstitialAdapter(
                adapterListener = listener,
                cause = CloudXErrorCode.INTERNAL_ERROR.toCloudXError(
                    "No app-open or interstitial adapter for network ${bidContext.bid.adNetwork.networkName}"
                ),
            )
    }
}
