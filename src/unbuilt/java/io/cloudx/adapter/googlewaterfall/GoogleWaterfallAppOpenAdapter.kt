package io.cloudx.adapter.googlewaterfall

import android.os.Bundle

import androidx.annotation.VisibleForTesting

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXAppOpenAdapter
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterListener
import io.cloudx.sdk.toCloudXError

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Google Mobile Ads adapter for waterfall placements by ad unit id.
 *
 * @param fallbackGraceMs grace period handed to the serve helper for the fallback impression.
 * @param dispatcher coroutine dispatcher used by the serve helper.
 */
@Suppress("unused")
class GoogleWaterfallAppOpenAdapter(
  private val adm: String,
  private val serverExtras: Bundle,
  private var listener: CloudXAppOpenAdapterListener?,
  private val logger: CloudXLogger,
  fallbackGraceMs: Long = 250L,
  dispatcher: CoroutineDispatcher = Dispatchers.Default
) : CloudXAppOpenAdapter(), FullscreenEmit {

  /**
   * The `as?` cast makes a preloaded object of another ad type read as absent, so show reports
   * "not ready" rather than crashing on a mismatch.
   */
  private val helper = FullscreenServeHelper<AppOpenAd>(
    adm = adm,
    serverExtras = serverExtras,
    logger = logger,
    findAd = { id -> PreloaderHolder.get()?.pollForShow(id) as? AppOpenAd },
    emit = this,
    fallbackGraceMs = fallbackGraceMs,
    dispatcher = dispatcher,
  )

  /**
   * Detaches callbacks from the ad if present, then releases it in the helper.
   *
   * @param cancelFallback whether to cancel the pending fallback (false when called from ad callbacks).
   */
  private fun releaseSpentAd(cancelFallback: Boolean = true) {
    // Callbacks are cleared before the helper drops the ad, so a late dismiss or paid event from
    // the spent ad cannot reach this adapter.
    helper.ad?.fullScreenContentCallback = null
    helper.ad?.onPaidEventListener = null
    helper.releaseSpentAd(cancelFallback)
  }

  override fun destroy() {
    // Release runs before helper.destroy, and the listener is cleared last, so nothing emitted
    // during teardown is forwarded afterwards.
    releaseSpentAd()
    helper.destroy()
    listener = null
  }

  override fun isAdReady(): Boolean = helper.isAdReady()

  override fun load(params: CloudXAdapterLoadParams) = helper.load()

  /** Polls the helper for the ad at show time; if present, shows it and forwards callbacks. */
  override fun show(params: CloudXAdapterShowParams) {
    val ad = helper.pollForShow()
    // A null poll means no ad was available for this unit; the error goes to the listener and show
    // returns without touching any ad.
    if (ad == null) {
      listener?.onAdError(
        CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("AppOpen not ready")
      )
      return
    }
    ad.fullScreenContentCallback = object : FullScreenContentCallback() {
      override fun onAdClicked() = this@GoogleWaterfallAppOpenAdapter.onClicked()
      override fun onAdDismissedFullScreenContent() {
        this@GoogleWaterfallAppOpenAdapter.onHidden()
        // The fallback is kept (false) so an impression scheduled in onAdImpression can still be
        // reported after the ad is closed.
        releaseSpentAd(cancelFallback = false)
      }
      override fun onAdFailedToShowFullScreenContent(error: AdError) {
        this@GoogleWaterfallAppOpenAdapter.onError(
          CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError("show failed: ${error.message}")
        )
        releaseSpentAd(cancelFallback = false)
      }
      // The impression is not forwarded here; the helper schedules a fallback that
      // onImpressionPaid may also feed.
      override fun onAdImpression() = helper.scheduleFallbackImpression()
      override fun onAdShowedFullScreenContent() = this@GoogleWaterfallAppOpenAdapter.onDisplayed()
    }
    // Forwards paid events to the helper.
    ad.onPaidEventListener = OnPaidEventListener { helper.onImpressionPaid(it) }
    ad.show(params.activity)
  }

  // FullscreenEmit
  override fun onLoaded() {
    listener?.onAdLoaded(Bundle.EMPTY)
  }

  override fun onError(error: CloudXError) {
    listener?.onAdError(error)
  }

  override fun onDisplayed() {
    listener?.onAdDisplayed()
  }

  override fun onImpression(extras: Bundle?) {
    listener?.onAdImpression(extras)
  }

  override fun onClicked() {
    listener?.onAdClicked()
  }

  override fun onHidden() {
    listener?.onAdHidden()
  }

  /** Test hook: hands the given ad to the helper. */
  @VisibleForTesting
  internal fun setAdForTest(value: AppOpenAd) = helper.setAdForTest(value)
}
