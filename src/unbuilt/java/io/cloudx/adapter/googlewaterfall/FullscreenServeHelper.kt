package io.cloudx.adapter.googlewaterfall

import android.os.Bundle
import androidx.annotation.VisibleForTesting
import com.google.android.gms.ads.AdValue
import io.cloudx.adapter.googlecommon.ImpressionLatch
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.toCloudXError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * State machine and ILRD impression latch for the Google Waterfall
 * fullscreen serve surface.
 *
 * Contract:
 *  - `load` only validates; the ad handle is resolved at show time through
 *    [pollForShow], which polls by `ad_unit_id` and keeps the handle.
 *  - `isAdReady` is true iff a handle is held OR `ad_unit_id` is set and the
 *    preloader reports an available ad for it.
 *  - `load` emits `onLoaded` when a preloaded ad is available,
 *    `onError(NO_FILL)` when the buffer is empty, `onError(INVALID_SERVER_EXTRAS)`
 *    when `ad_unit_id` is missing, disagrees with `adm`, or is not provisioned,
 *    and `onError(ADAPTER_NOT_INITIALIZED)` when [PreloaderHolder.get] is null.
 *  - [onImpressionPaid] emits the paid impression only if it wins the latch.
 *  - [scheduleFallbackImpression] arms a fallback (250ms by default, on the
 *    Main dispatcher by default) that fires `onImpression` if `OnPaidEvent`
 *    doesn't claim the latch in time.
 */
internal class FullscreenServeHelper<T : Any>(
    private val adm: String,
    private val serverExtras: Bundle,
    private val logger: CloudXLogger,
    private val pollAd: (String) -> T?,
    private val emit: FullscreenEmit,
    private val fallbackGraceMs: Long = 250L,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
) {
    /**
     * With a SupervisorJob, a failing child does not cancel the scope. Once destroy cancels the
     * scope, nothing scheduled on it runs.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private val impressionLatch = ImpressionLatch(
        scope = scope,
        fallbackGraceMs = fallbackGraceMs,
    )
    /**
     * ad is set only by pollForShow or the test seam. adUnitId is set only by a successful load.
     * Both are cleared by releaseSpentAd and destroy.
     */
    private var ad: T? = null
    private var adUnitId: String? = null

    fun destroy() {
        impressionLatch.cancel()
        ad = null
        adUnitId = null
        scope.cancel()
    }

    val isAdReady: Boolean
        get() {
            // A held handle counts as ready without asking the preloader again.
            if (ad != null) return true
            // adUnitId is null before a successful load, so readiness is false.
            val unit = adUnitId ?: return false
            val preloader = PreloaderHolder.get() ?: return false
            return preloader.isAdAvailable(unit)
        }

    fun load() {
        // The order of checks decides the error: blank id, adm mismatch, no preloader, unit not
        // provisioned, then empty buffer. Only the empty buffer is NO_FILL.
        val unit = getAdUnitId(serverExtras)
        if (unit.isNullOrBlank()) {
            emit.onError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Google Ads ad_unit_id is null or empty",
                ),
            )
            return
        }
        // An exact string comparison, so ids that differ only in case count as a mismatch.
        if (adm != unit) {
            logger.w("Fullscreen.load adm/serverExtras mismatch: adm=$adm ad_unit_id=$unit")
            emit.onError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Bid adm $adm does not match server ad_unit_id $unit",
                ),
            )
            return
        }
        val preloader = PreloaderHolder.get()
        if (preloader == null) {
            logger.w("Fullscreen.load called but no PreloaderRegistry running")
            emit.onError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
                    "PreloaderRegistry not running",
                ),
            )
            return
        }
        if (!preloader.hasAdUnit(unit)) {
            logger.w("Fullscreen.load unknown ad_unit_id=$unit (not provisioned)")
            emit.onError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "ad_unit_id $unit not provisioned for preloading",
                ),
            )
            return
        }
        if (!preloader.isAdAvailable(unit)) {
            logger.d("Fullscreen preload buffer empty for $unit")
            emit.onError(
                CloudXErrorCode.ADAPTER_NO_FILL.toCloudXError(
                    "No preloaded ad for $unit",
                ),
            )
            return
        }
        logger.d("Fullscreen preloaded ad available for $unit")
        // Only the unit is recorded here; the ad itself is not taken until pollForShow. The buffer
        // can therefore empty before show.
        adUnitId = unit
        emit.onLoaded()
    }

    fun onImpressionPaid(adValue: AdValue) {
        // A call that does not win the latch emits nothing.
        val won = impressionLatch.win()
        if (!won) return
        // After winning, the armed fallback is cancelled so it cannot emit a second impression.
        impressionLatch.cancel()
        val extras = Bundle().apply {
            // valueMicros is in millionths of the currency unit, e.g. 1500 means 0.0015.
            putLong("valueMicros", adValue.valueMicros)
            putString("currencyCode", adValue.currencyCode)
            putInt("precisionType", adValue.precisionType)
            // adm equals ad_unit_id after a successful load, so either identifies the unit.
            putString("adUnitId", adm)
        }
        emit.onImpression(extras)
    }

    /**
     * Resolve the ad handle for showing. If a handle is already held, return
     * it; otherwise poll by `ad_unit_id` and hold the result for subsequent
     * calls.
     */
    fun pollForShow(): T? {
        // Reusing the held handle means repeat calls do not poll again.
        ad?.let { return it }
        val unit = adUnitId ?: return null
        val polled = pollAd(unit)
        // ad stays unset on a null poll, so a later call polls again.
        if (polled == null) {
            logger.w("Fullscreen poll returned no ad for $unit")
            return null
        }
        ad = polled
        return polled
    }

    /**
     * Clear the held ad and ad unit, optionally cancelling a pending
     * fallback impression.
     */
    fun releaseSpentAd(cancelFallback: Boolean) {
        // With false, an armed fallback keeps running and can still emit after the release.
        if (cancelFallback) {
            impressionLatch.cancel()
        }
        ad = null
        adUnitId = null
    }

    /**
     * Arms a fallback timer that emits an impression at [fallbackGraceMs] if
     * `OnPaidEvent` didn't fire.
     */
    fun scheduleFallbackImpression() {
        impressionLatch.scheduleFallback {
            logger.w(
                "ILRD OnPaidEvent did not fire within ${fallbackGraceMs}ms; " +
                    "emitting fallback impression. Verify ILRD is enabled on the AdMob account.",
            )
            // The fallback carries no revenue values, only an empty Bundle.
            emit.onImpression(Bundle.EMPTY)
        }
    }

    /** Test-only seam: simulate the post-load state with a fake "ad". */
    @VisibleForTesting
    internal fun setAdForTest(value: T) {
        ad = value
        // adm is used as the unit, matching a successful load where adm equals ad_unit_id.
        adUnitId = adm
    }
}
