package io.cloudx.sdk.internal.renderer

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.common.service.TimeProviderService
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds

/**
 * Lifecycle shared by the bid-origin fullscreen adapters (`MraidBidRewarded` / `VastBidRewarded`):
 *  - passes `load()` / `show()` / `destroy()` through to the injected [FullscreenAd];
 *  - records when the ad was loaded and enforces a client-side [ttl] on it;
 *  - `destroy()` runs once, and tracks [leakMetricName] when no terminal event was delivered.
 */
internal class FullscreenBidAdapterDelegate(
  private val rendererTelemetry: RendererTelemetry,
  private val fullscreenAd: FullscreenAd,
  /** Metric tracked from [destroy] when no terminal event was delivered. */
  private val leakMetricName: String,
  /**
   * Client-side TTL for a loaded ad. Once it has passed, [show] fails with
   * [CloudXErrorCode.ADAPTER_AD_EXPIRED] (`ADAPTER_AD_NOT_READY` means nothing was loaded).
   */
  private val ttl: Duration,
  private val timeProviderService: TimeProviderService,
) {

  /** Set by [markTerminalDelivered]; when still false at [destroy], the leak metric is tracked. */
  @Volatile private var terminalDelivered = false

  /**
   * Load instant ([timeProviderService] time) so [ttl] can be enforced at [show].
   */
  @Volatile private var loadedAtMillis: Long? = null

  /** Makes [destroy] run only once. */
  @Volatile private var destroyed = false

  // An expired ad is cleared and reported as not ready.
  val isAdReady: Boolean
    get() {
      // An ad that was never loaded, or was already shown or cleared, is not ready.
      val loadedAt = loadedAtMillis ?: return false
      if (isLoadedAdExpired(loadedAt)) {
        // Reading this property clears an expired ad, so a later show() reports
        // ADAPTER_AD_NOT_READY, not ADAPTER_AD_EXPIRED.
        loadedAtMillis = null
        return false
      }
      return true
    }

  /**
   * The limit is inclusive: with a 1 h TTL, an ad loaded at 0 ms is expired at 3_600_000 ms.
   */
  private fun isLoadedAdExpired(loadedAtMillis: Long) = (timeProviderService.currentTime() - loadedAtMillis).milliseconds >= ttl

  /**
   * The lock plus the flag make a second call a no-op. The leak metric is tracked only if
   * markTerminalDelivered was never called.
   */
  @Synchronized fun destroy() {
    if (!destroyed) {
      destroyed = true
      if (!terminalDelivered) {
        rendererTelemetry.track(leakMetricName)
      }
      clearAdLoaded()
      fullscreenAd.destroy()
    }
  }

  /**
   * Restarts the TTL window from the current time; a repeated call extends it.
   */
  fun markAdLoaded() {
    loadedAtMillis = timeProviderService.currentTime()
  }

  fun load() = fullscreenAd.load()

  fun markTerminalDelivered() { terminalDelivered = true }

  /**
   * Shows the ad when it is loaded and not expired. The loaded state is cleared either way.
   * @return the error code to fail with, or null when the ad was shown
   */
  fun show(): CloudXErrorCode? {
    val loadedAt = loadedAtMillis
    val code = when {
      loadedAt == null -> CloudXErrorCode.ADAPTER_AD_NOT_READY
      isLoadedAdExpired(loadedAt) -> CloudXErrorCode.ADAPTER_AD_EXPIRED
      else -> null
    }
    if (code == null) {
      fullscreenAd.show()
    }
    // One load allows one show, so a second show() returns ADAPTER_AD_NOT_READY.
    clearAdLoaded()
    return code
  }

  fun clearAdLoaded() {
    loadedAtMillis = null
  }

  companion object {

    /** Client-side TTL for a loaded fullscreen ad. */
    val FULLSCREEN_AD_TTL = 1.hours
  }
}
