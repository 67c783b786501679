/*
 * Builds one InterstitialManager for each interstitial ad unit, wiring an AuctionCoordinator, a
 * BidApi and an AdLoader from shared config and trackers. The factory holds app-wide dependencies,
 * while createInterstitialManager reads per-unit timeouts, retry counts and arbiter and post-bid
 * flags from the ad unit. The loader gets an adapter factory lambda that wraps each bid context in
 * an InterstitialAdapterWrapperImpl with its own AdLifecycleTracker. The concrete adapter comes
 * from createAdapter when the wrapper invokes the listener lambda it was given.
 */
package io.cloudx.sdk.internal.ads.fullscreen.interstitial

import android.content.Context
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

/**
 * Holds the dependencies shared by every manager it creates. realizedPriceFeed and neftaService
 * are optional and are passed on as null when absent.
 */
internal class InterstitialManagerFactory(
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
     * Only the application context is stored, so the renderers, adapters and BidApi built later
     * never hold the caller's context, such as an Activity, beyond construction.
     */
    private val appContext = context.applicationContext

    // CloudX bids are rendered by the built-in renderer; other networks go through their registered adapter factory.
    private fun createAdapter(
        bidContext: BidContext,
        adUnitName: String,
        listener: CloudXInterstitialAdapterListener,
    ): CloudXInterstitialAdapter =
        if (bidContext.bid.adNetwork == AdNetwork.CloudX) {
            // A CloudX bid must carry a creativeType; without one this throws
            // IllegalArgumentException instead of returning an adapter. The telemetry base context
            // combines the bid, auction id, ad type and auction payload, so renderer metrics can
            // be tied back to this auction. The bid id is passed as expectedBidId alongside the
            // markup.
            adapterFactories.renderer.interstitial.create(
                appContext = appContext,
                adm = bidContext.bid.adm,
                listener = listener,
                creativeType = bidContext.bid.creativeType
                    ?: throw IllegalArgumentException(
                        "CloudX bid missing creativeType -- should be filtered in jsonToBidResponse"
                    ),
                playerConfig = bidContext.bid.playerConfig,
                telemetry = MetricsRendererTelemetry(
                    metricsTelemetryTracker = metricsTelemetryTracker,
                    baseContext = buildRendererTelemetryContext(
                        bid = bidContext.bid,
                        auctionId = bidContext.auctionId,
                        adType = AdType.Interstitial.name,
                        auctionPayload = bidContext.auctionPayload,
                    ),
                ),
                expectedBidId = bidContext.bid.id,
                adomain = bidContext.bid.adomain,
            )
        } else {
            // Other networks get generic params: the ad unit id, the bid's markup and adapter
            // extras, an empty extra map, and a name built from the network. For example, a
            // network whose string form is Foo yields "FooInterstitialAdapter".
            val adapterInterstitialParams = AdapterParamsFactory.createInterstitialParams(
                appContext = appContext,
                adUnitId = bidContext.adUnitId,
                adm = bidContext.bid.adm,
                adapterExtras = bidContext.bid.adapterExtras,
                extra = mapOf(),
                listener = listener,
                adapterName = "${bidContext.bid.adNetwork}InterstitialAdapter",
            )

            // The factory map is keyed by the bid's AdNetwork. A bid from a network with no
            // registered interstitial factory makes the !! throw NullPointerException.
            adapterFactories.interstitials[bidContext.bid.adNetwork]!!.create(
                params = adapterInterstitialParams,
            )
        }

    /**
     * Per-unit settings go to different layers: bidResponseTimeoutMillis and bidRequestMaxRetries
     * to BidApi, adapterLoadTimeoutMillis to AdLoader, and showConfirmationTimeoutMillis to the
     * manager. Arbiter and post-bid flags are resolved from config for this unit. The publisher
     * extras arrive as a function, which AuctionCoordinator receives and calls itself rather than
     * getting a fixed map. Each bid context passed to adapterFactory gets a new AdLifecycleTracker
     * carrying that context, the realized price feed and the session, event and metrics trackers.
     */
    fun createInterstitialManager(
        adUnit: Config.AdUnit.Interstitial,
        pubBidRequestExtrasProvider: () -> Map<String, Any>,
    ) = InterstitialManager(
        adUnitId = adUnit.id,
        adLoader = AdLoader(
            adUnitId = adUnit.id,
            adUnitName = adUnit.name,
            auctionCoordinator = AuctionCoordinator(
                appKey = appKey,
                adUnitId = adUnit.id,
                adUnitName = adUnit.name,
                adType = AdType.Interstitial,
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
            adType = AdType.Interstitial,
            adapterFactory = { bidContext ->
                InterstitialAdapterWrapperImpl(
                    bidContext.adUnitId,
                    bidContext.bid.networkNameRaw,
                    bidContext.bid.networkPlacement,
                    bidContext.revenue,
                    AdLifecycleTracker(
                        bidContext,
                        sessionMetricsTracker,
                        eventTelemetryTracker,
                        metricsTelemetryTracker,
                        realizedPriceFeed,
                    ),
                    bidContext.auctionPayload,
                    bidContext.bidPayload,
                    bidContext.arbiterAuctionPayload,
                    bidContext.arbiterBidPayload,
                    { listener: CloudXInterstitialAdapterListener ->
                        createAdapter(
                            bidContext = bidContext,
                            adUnitName = adUnit.name,
                            listener = listener,
                        )
                    },
                )
            },
            postBidEnabled = config.isPostBidEnabledFor(adUnit),
        ),
        showConfirmationTimeoutMillis = adUnit.showConfirmationTimeoutMillis,
    )
}
