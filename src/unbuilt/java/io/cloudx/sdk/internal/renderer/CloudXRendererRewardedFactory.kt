/*
 * Turns a bid's markup into a rewarded adapter by choosing a renderer from the creative type. Each
 * renderable branch first builds a web view, times that construction with uptime and reports it as
 * renderer_webview_create_ms. It then wraps the web view, the markup, the reward and the listener
 * in an adapter. Both branches attach OMID info built from the bid id and the advertiser domains.
 */
package io.cloudx.sdk.internal.renderer

import android.content.Context
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.internal.bid.PlayerConfig
import io.cloudx.sdk.internal.common.service.TimeProviderService
import io.cloudx.sdk.internal.renderer.mraid.MraidBidRewarded
import io.cloudx.sdk.internal.renderer.mraid.MraidPlacementType
import io.cloudx.sdk.internal.renderer.mraid.MraidWebView
import io.cloudx.sdk.internal.renderer.omid.OmidCreativeInfo
import io.cloudx.sdk.internal.renderer.omid.OmidSessionFactory
import io.cloudx.sdk.internal.renderer.vast.VastBidRewarded
import io.cloudx.sdk.internal.renderer.vast.VastWebView

/**
 * Builds the bid-origin rewarded adapter for a [CreativeType]:
 * HTML is rendered through MRAID ([MraidBidRewarded]), VAST through [VastBidRewarded].
 * The [CloudXReward] is handed to the renderer, which delivers it on completion.
 * For MRAID the effective close-button delay is resolved here from
 * `playerConfig.closeDelay`, falling back to [DEFAULT_CLOSE_BUTTON_DELAY].
 */
internal object CloudXRendererRewardedFactory {

  /**
   * bidId and adomain default to null and are used only to build the OmidCreativeInfo for either
   * renderer.
   */
  fun create(
      context: Context,
      adm: String,
      reward: CloudXReward,
      listener: CloudXRewardedAdapterListener,
      creativeType: CreativeType,
      playerConfig: PlayerConfig?,
      rendererTelemetry: RendererTelemetry,
      bidId: String? = null,
      adomain: List<String>? = null,
  ): CloudXRewardedAdapter {
    logger.d("Creating rewarded adapter with creativeType=$creativeType")

    // The when covers every CreativeType without an else, so a new enum value will not compile
    // until it gets a branch here.
    return when (creativeType) {
      CreativeType.HTML -> {
        val webViewTimeProviderService = TimeProviderService()
        // The start time is read just before the web view is built, so the metric covers only its
        // construction; coerceAtLeast(0) keeps a negative difference out of telemetry.
        val webViewT0 = webViewTimeProviderService.uptimeMillis()
        val fsConfig = MraidWebView(
          context,
          MraidPlacementType.INTERSTITIAL,
          ExternalLinkHandlerImpl(context),
          rendererTelemetry = rendererTelemetry,
          omidCreativeInfo = OmidCreativeInfo(bidId = bidId, contentUrl = OmidSessionFactory.contentUrlFromAdomain(adomain)),
        )
        // Time spent creating the web view.
        rendererTelemetry.track(
          "renderer_webview_create_ms",
          durationMs = (webViewTimeProviderService.uptimeMillis() - webViewT0).coerceAtLeast(0),
        )
        // A null playerConfig, a null closeDelay or an infinite closeDelay gives 5 seconds; a
        // closeDelay of 3.seconds passes through as 3 seconds.
        val closeButtonDelay = resolveCloseButtonDelay(playerConfig?.closeDelay)
        // This adapter gets its own TimeProviderService, not the one used to time the web view.
        MraidBidRewarded(
          context = context,
          adm = adm,
          fsConfig = fsConfig,
          reward = reward,
          fullscreenListener = listener,
          rendererTelemetry = rendererTelemetry,
          closeButtonDelay = closeButtonDelay,
          timeProviderService = TimeProviderService(),
        )
      }

      CreativeType.VAST -> {
        val webViewTimeProviderService = TimeProviderService()
        val webViewT0 = webViewTimeProviderService.uptimeMillis()
        // The same time provider serves the timing, this web view and the adapter below.
        val vastWebView = VastWebView(context, rendererTelemetry, webViewTimeProviderService)
        // Time spent creating the web view.
        rendererTelemetry.track(
          "renderer_webview_create_ms",
          durationMs = (webViewTimeProviderService.uptimeMillis() - webViewT0).coerceAtLeast(0),
        )
        val omidCreativeInfo = OmidCreativeInfo(
          bidId = bidId,
          contentUrl = OmidSessionFactory.contentUrlFromAdomain(adomain),
        )
        // The whole playerConfig is passed on here; this factory resolves no close delay for VAST.
        VastBidRewarded(
          context = context,
          adm = adm,
          fsConfig = vastWebView,
          playerConfig = playerConfig,
          omidCreativeInfo = omidCreativeInfo,
          reward = reward,
          fullscreenListener = listener,
          rendererTelemetry = rendererTelemetry,
          timeProviderService = webViewTimeProviderService,
        )
      }

      // A NATIVE creative can't be rendered on a rewarded placement.
      CreativeType.NATIVE -> {
        // error throws IllegalStateException, so create never returns an adapter for NATIVE.
        error("CloudX NATIVE creative on a rewarded placement -- not renderable")
      }
    }
  }
}
