/*
 * Serves Google interstitial ads for CloudX waterfall placements through a shared
 * FullscreenServeHelper. The helper looks up a preloaded ad by id and handles loading. show takes
 * the ad from the helper, attaches content and paid-event callbacks, then shows it. Ad callbacks
 * come back through the FullscreenEmit methods to the listener. destroy releases the ad, tears
 * down the helper and drops the listener, so later emits go nowhere.
 */
package io.cloudx.adapter.googlewaterfall

import android.os.Bundle

import androidx.annotation.VisibleForTesting

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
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
class GoogleWaterfallInterstitialAdapter(
  private val adm: String,
  private val serverExtras: Bundle,
  private var listener: CloudXInterstitialAdapterListener?,
  private val logger: CloudXLogger,
  fallbackGraceMs: Long = 250L,
  dispatcher: CoroutineDispatcher = Dispatchers.Default
) : CloudXInterstitialAdapter(), FullscreenEmit {

  /**
   * A preloaded ad that is not an InterstitialAd fails the safe cast and is treated as missing.
   */
  private val helper = FullscreenServeHelper<InterstitialAd>(
    adm = adm,
    serverExtras = serverExtras,
    logger = logger,
    findAd = { id -> PreloaderHolder.get()?.pollForShow(id) as? InterstitialAd },
    emit = this,
    fallbackGraceMs = fallbackGraceMs,
    dispatcher = dispatcher,
  )

  /**
   * Clearing both callbacks before release stops a spent ad from calling back into this adapter.
   */
  private fun releaseSpentAd(cancelFallback: Boolean = true) {
    helper.ad?.fullScreenContentCallback = null
    helper.ad?.onPaidEventListener = null
    helper.releaseSpentAd(cancelFallback)
  }

  /**
   * Releases the ad while the helper still holds it, then destroys the helper; nulling the
   * listener last silences any late emit.
   */
  override fun destroy() {
    releaseSpentAd()
    helper.destroy()
    listener = null
  }

  override fun isAdReady(): Boolean = helper.isAdReady()

  override fun load(params: CloudXAdapterLoadParams) = helper.load()

  override fun show(params: CloudXAdapterShowParams) {
    val ad = helper.pollForShow()
    // With no ad available, show reports ADAPTER_AD_NOT_READY and returns without showing
    // anything.
    if (ad == null) {
      listener?.onAdError(
        CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Interstitial not ready")
      )
      return
    }
    ad.fullScreenContentCallback = object : FullScreenContentCallback() {
      override fun onAdClicked() = this@GoogleWaterfallInterstitialAdapter.onClicked()
      override fun onAdDismissedFullScreenContent() {
        this@GoogleWaterfallInterstitialAdapter.onHidden()
        // The pending fallback is kept here, so a fallback impression already scheduled by
        // onAdImpression can still fire after dismissal.
        releaseSpentAd(cancelFallback = false)
      }
      override fun onAdFailedToShowFullScreenContent(error: AdError) {
        this@GoogleWaterfallInterstitialAdapter.onError(
          CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError("show failed: ${error.message}")
        )
        releaseSpentAd(cancelFallback = false)
      }
      override fun onAdImpression() = helper.scheduleFallbackImpression()
      override fun onAdShowedFullScreenContent() = this@GoogleWaterfallInterstitialAdapter.onDisplayed()
    }
    // Paid events go to the helper, which uses them for impression reporting alongside the
    // scheduled fallback.
    ad.setOnPaidEventListener { helper.onImpressionPaid(it) }
    ad.show(params.activity)
  }

  // FullscreenEmit
  override fun onLoaded() {
    // Extras are always an empty Bundle for this adapter.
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

  @VisibleForTesting
  internal fun setAdForTest(value: InterstitialAd) = helper.setAdForTest(value)
}
