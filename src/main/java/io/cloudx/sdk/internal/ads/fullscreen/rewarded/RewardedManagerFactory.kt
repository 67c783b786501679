/*
 * Assembles a RewardedManager for each rewarded ad unit in the config. It wires an
 * AuctionCoordinator backed by a BidApi, an AdLoader, and a per-bid factory that wraps each
 * winning bid in a RewardedAdapterWrapperImpl. The concrete network adapter is built lazily
 * through a lambda. That lambda picks the SDK's own renderer for CloudX bids and the registered
 * network factory for every other bid. Trackers, providers and services passed to the constructor
 * are shared by every manager this factory creates.
 */
package io.cloudx.sdk.internal.ads.fullscreen.rewarded

import android.content.Context
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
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
 * The realized price feed and Nefta service are optional. When they are null, the AdLoader and
 * coordinator of every manager built here receive null for them.
 */
internal class RewardedManagerFactory(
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
     * The application context is kept instead of the passed context. Every BidApi, override loader
     * and adapter created here therefore gets the application context.
     */
    private val appContext = context.applicationContext

    /**
     * Builds the adapter for one bid, branching on the bid's ad network. It is called from the
     * wrapper's adapter-creating lambda with the wrapper's own adapter listener.
     */
    private fun createAdapter(
        bidCtx: BidContext,
        adUnitName: String,
        reward: CloudXReward,
        listener: CloudXRewardedAdapterListener,
    ): CloudXRewardedAdapter {
        // CloudX bids are rendered in-SDK from the bid's markup, creative type and player config.
        // Telemetry events are tagged with the bid, auction id, the Rewarded type name and the
        // auction payload.
        return if (bidCtx.bid.adNetwork == AdNetwork.CloudX) {
            // A null creativeType makes adapter creation throw IllegalArgumentException instead of
            // rendering without a type.
            adapterFactories.renderer.rewarded.create(
                context = appContext,
                adm = bidCtx.bid.adm,
                reward = reward,
                listener = listener,
                creativeType = bidCtx.bid.creativeType ?: throw IllegalArgumentException(
                    "CloudX bid missing creativeType -- should be filtered in jsonToBidResponse"
                ),
                playerConfig = bidCtx.bid.playerConfig,
                telemetry = MetricsRendererTelemetry(
                    metricsTelemetryTracker = metricsTelemetryTracker,
                    baseContext = buildRendererTelemetryContext(
                        bid = bidCtx.bid,
                        auctionId = bidCtx.auctionId,
                        adType = AdType.Rewarded.name,
                        auctionPayload = bidCtx.auctionPayload,
                    ),
                ),
                bidId = bidCtx.bid.id,
                adomain = bidCtx.bid.adomain,
            )
        } else {
            // Any other network must have a factory registered in rewardedAds. A missing entry
            // makes the !! throw NullPointerException. Win notification data is always empty here.
            // The session id is the network's string form plus a suffix; for example, a network
            // printing as Foo gives FooRewardedAdapter.
            adapterFactories.rewardedAds[bidCtx.bid.adNetwork]!!.create(
                AdapterParamsFactory.createRewardedParams(
                    context = appContext,
                    bidCtx.adUnitId,
                    adm = bidCtx.bid.adm,
                    adapterExtras = bidCtx.bid.adapterExtras,
                    remoteWinNotificationData = emptyMap(),
                    reward = reward,
                    listener = listener,
                    sessionId = "${bidCtx.bid.adNetwork}RewardedAdapter",
                )
            )
        }
    }

    /**
     * Each call builds a fresh AdLoader, AuctionCoordinator and BidApi for the one ad unit.
     * Managers therefore share no auction or loader state. The extras provider is a function, so
     * publisher extras are read whenever the coordinator invokes it, not at creation time.
     */
    fun createRewardedManager(
        adUnit: Config.AdUnit.Rewarded,
        pubBidRequestExtrasProvider: () -> Map<String, List<Any>>,
    ): RewardedManager =
        with(adUnit) {

            // Inside with(adUnit), id, name, reward and the timeout fields come from the ad unit.
            // The arbiter and post-bid flags are evaluated once, here. Bid timeout and retries
            // feed BidApi, and the adapter load timeout feeds the AdLoader. The ad unit's show
            // confirmation timeout replaces the manager's default. The adapterFactory runs once
            // per bid context and gives each wrapper its own AdLifecycleTracker. Its listener
            // argument is a lambda that creates the adapter only when the wrapper calls it.
            RewardedManager(
                id,
                adLoader = AdLoader(
                    adUnitId = id,
                    adUnitName = name,
                    auctionCoordinator = AuctionCoordinator(
                        appKey = appKey,
                        adUnitId = id,
                        adUnitName = name,
                        adType = AdType.Rewarded,
                        bidSignalsProvider = bidSignalsProvider,
                        pubBidRequestExtrasProvider = pubBidRequestExtrasProvider,
                        neftaService = neftaService,
                        arbiterEnabled = config.isArbiterEnabledFor(adUnit),
                        api = BidApi(
                            appContext,
                            config.auctionEndpointUrl,
                            bidHttpRequestTimeoutMillis = bidResponseTimeoutMillis,
                            bidHttpRequestMaxRetries = bidRequestMaxRetries,
                            eventTelemetryTracker = eventTelemetryTracker,
                            bidResponseOverrideLoader = BidResponseOverrideLoaderFactory.create(appContext),
                        ),
                        eventTelemetryTracker = eventTelemetryTracker,
                        metricsTelemetryTracker = metricsTelemetryTracker,
                    ),
                    adUnitLoadTimeoutMillis = adapterLoadTimeoutMillis,
                    eventTelemetryTracker = eventTelemetryTracker,
                    metricsTelemetryTracker = metricsTelemetryTracker,
                    adType = AdType.Rewarded,
                    adapterFactory = { bidCtx ->
                        RewardedAdapterWrapperImpl(
                            adUnitId = bidCtx.adUnitId,
                            adNetworkRaw = bidCtx.bid.networkNameRaw,
                            adNetworkTypePlacement = bidCtx.bid.networkPlacement,
                            listener = { listener ->
                                createAdapter(
                                    bidCtx = bidCtx,
                                    adUnitName = adUnit.name,
                                    reward = adUnit.reward,
                                    listener = listener,
                                )
                            },
                            revenue = bidCtx.revenue,
                            lifecycleTracker = AdLifecycleTracker(
                                bidContext = bidCtx,
                                sessionMetricsTracker = sessionMetricsTracker,
                                eventTelemetryTracker = eventTelemetryTracker,
                                telemetryTracker = metricsTelemetryTracker,
                                realizedPriceFeed = realizedPriceFeed,
                            ),
                            auctionPayload = bidCtx.auctionPayload,
                            bidPayload = bidCtx.bidPayload,
                            arbiterAuctionPayload = bidCtx.arbiterAuctionPayload,
                            arbiterBidPayload = bidCtx.arbiterBidPayload,
                        )
                    },
                    postBidEnabled = config.isPostBidEnabledFor(adUnit),
                ),
                showConfirmationTimeoutMs = showConfirmationTimeoutMillis,
            )
        }
}
