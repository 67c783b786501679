/*
 * Serves a native ad from the prefetch worker's cache instead of requesting one when load is
 * called. load checks the ad unit id from server extras against the bid adm, then checks that a
 * worker is running and knows the unit. Only on a cache hit does it keep the GwNativeAd, wire the
 * click and impression callbacks, and report the loaded ad. An impression is reported either by
 * the paid event, with revenue fields, or by a latch fallback with empty extras. destroy tears
 * down the latch, the scope and the cached ad.
 */
package io.cloudx.adapter.googlewaterfall

import android.content.Context
import android.os.Bundle
import io.cloudx.adapter.googlecommon.ImpressionLatch
import io.cloudx.adapter.googlewaterfall.prefetch.GwNativeAd
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterListener
import io.cloudx.sdk.toCloudXError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

internal class GoogleWaterfallNativeAdapter(
    private val context: Context,
    private val adm: String,
    private val serverExtras: Bundle,
    private var listener: CloudXNativeAdAdapterListener?,
    private val logger: CloudXLogger,
    private val fallbackGraceMs: Long = 250L,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
) : CloudXNativeAdAdapter() {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the whole scope; destroy
     * cancels the scope as a whole.
     */
    private val scope = CoroutineScope(dispatcher + SupervisorJob())
    // Set on a successful cache HIT; null when no cached ad was handed off
    // (no-fill / mismatch / unknown unit). Its ad is destroyed with the adapter.
    private var wrapper: GwNativeAd? = null
    /**
     * Coordinates the two impression paths below: the fallback armed from the onImpression
     * callback, and the paid event listener, which only reports when win() returns true.
     */
    private val impressionLatch = ImpressionLatch(scope, fallbackGraceMs)

    override fun load(params: CloudXAdapterLoadParams) {
        // A null or blank id fails at once with invalid server extras, before any other check
        // runs.
        val adUnitId = getAdUnitId(serverExtras)
        if (adUnitId.isNullOrBlank()) {
            listener?.onAdError(
                toCloudXError(
                    CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS,
                    "Google Ads ad_unit_id is null or empty"
                )
            )
            return
        }

        // The bid adm and the serverExtras carry the same ad_unit_id. If they ever disagree,
        // surface the mismatch rather than silently load the wrong unit.
        if (adm != adUnitId) {
            logger.w("Native.load adm/serverExtras mismatch: adm=$adm ad_unit_id=$adUnitId")
            listener?.onAdError(
                toCloudXError(
                    CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS,
                    "Bid adm $adm does not match server ad_unit_id $adUnitId",
                )
            )
            return
        }

        // Every failure path in load reports exactly one error and returns without calling
        // onNativeAdLoaded.
        val worker = WorkerHolder.get()
        if (worker == null) {
            logger.w("Native.load called but no GooglePrefetchWorker running")
            listener?.onAdError(
                toCloudXError(
                    CloudXErrorCode.ADAPTER_NOT_INITIALIZED,
                    "GooglePrefetchWorker not running",
                )
            )
            return
        }
        // A running worker that was not provisioned with this unit is reported as bad server
        // extras, not as a no-fill.
        if (!worker.hasAdUnit(adUnitId)) {
            logger.w("Native.load unknown ad_unit_id=$adUnitId (not provisioned)")
            listener?.onAdError(
                toCloudXError(
                    CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS,
                    "ad_unit_id $adUnitId not provisioned for prefetch",
                )
            )
            return
        }

        // On HIT, the worker hands back the cached NativeAd wrapped in GwNativeAd.
        val ad = worker.acquireForLoad(adUnitId, GwNativeAd::class.java)
        // A null result is a cache miss and maps to ADAPTER_NO_FILL; wrapper stays null, so
        // destroy has no ad to destroy.
        if (ad == null) {
            logger.d("Native cache miss for $adUnitId")
            listener?.onAdError(
                toCloudXError(
                    CloudXErrorCode.ADAPTER_NO_FILL,
                    "No cached fill for $adUnitId",
                )
            )
            return
        }
        logger.d("Native cache HIT for $adUnitId")
        wrapper = ad

        // The ad's own impression signal arms the fallback, which logs a warning and reports an
        // impression with empty extras if the paid event does not win the latch first.
        ad.setOnImpression {
            impressionLatch.scheduleFallback {
                logger.w(
                    "ILRD OnPaidEvent did not fire within ${fallbackGraceMs}ms; " +
                        "emitting fallback impression. Verify ILRD is enabled on the AdMob account.",
                )
                listener?.onAdImpression(Bundle.EMPTY)
            }
        }

        ad.setOnClick { listener?.onAdClicked() }

        // The paid event reports the impression with its revenue data, unless the fallback won first.
        ad.ad.setOnPaidEventListener { adValue ->
            if (impressionLatch.win()) {
                // Having won, the paid path cancels the pending fallback so the impression is not
                // reported twice.
                impressionLatch.cancel()
                val extras = Bundle().apply {
                    putLong("valueMicros", adValue.valueMicros)
                    putString("currencyCode", adValue.currencyCode)
                    putInt("precisionType", adValue.precisionType)
                    putString("adUnitId", adUnitId)
                }
                listener?.onAdImpression(extras)
            }
        }

        // All callbacks are attached before the ad is handed to the listener, so they are already
        // in place when the listener starts using it.
        listener?.onNativeAdLoaded(GoogleWaterfallCloudXNativeAd(ad.ad, logger))
    }

    override fun destroy() {
        impressionLatch.cancel()
        scope.cancel()
        // Only a cache hit leaves an ad to destroy; nulling the listener afterwards turns any late
        // ad callbacks into no-ops.
        wrapper?.ad?.destroy()
        wrapper = null
        listener = null
    }
}
