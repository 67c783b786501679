/*
 * Serves a Google ad view taken from the prefetch worker's cache. load reads ad_unit_id from the
 * server extras and requires it to equal adm. It then needs a running worker that knows that unit
 * and holds a cached view, and it reports any failed check as an error to the listener. On a hit,
 * the view is detached from its prefetch parent, wired with serve listeners and handed to the
 * listener. Google's impression callback arms a fallback timer on the shared latch, and a paid
 * event that wins the latch cancels that timer and reports revenue instead.
 */
package io.cloudx.adapter.googlewaterfall

import android.os.Bundle
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.OnPaidEventListener
import io.cloudx.adapter.googlecommon.ImpressionLatch
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Serves a prefetched Google [BaseAdView], taken synchronously from the
 * prefetch worker's buffer on `load`.
 */
internal class GoogleWaterfallAdViewAdapter(
    private val adm: String,
    private val serverExtras: Bundle,
    private var listener: CloudXAdViewAdapterListener?,
    private val logger: CloudXLogger,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val fallbackGraceMs: Long = 250L,
) : CloudXAdViewAdapter() {

    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope; the fallback timer
     * runs on this dispatcher, which is Main by default.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    /**
     * Shared by the impression callback and the paid-event listener, so a paid event can cancel
     * the fallback the impression callback armed.
     */
    private val impressionLatch = ImpressionLatch(
        scope = scope,
        fallbackGraceMs = fallbackGraceMs,
    )
    /**
     * Set only on a cache hit and kept so destroy can release the served view.
     */
    private var servedAdView: BaseAdView? = null

    /**
     * Cancelling the latch and scope first stops a pending fallback; clearing listener turns any
     * later Google callback into a no-op.
     */
    override fun destroy() {
        impressionLatch.cancel()
        scope.cancel()
        servedAdView?.destroy()
        servedAdView = null
        listener = null
    }

    override fun load(params: CloudXAdapterLoadParams) {
        val unit = getAdUnitId(serverExtras)
        if (unit.isNullOrBlank()) {
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Google Ads ad_unit_id is null or empty",
                )
            )
            return
        }
        // adm and ad_unit_id must match exactly, so a bid for one unit never serves another unit's
        // cached view.
        if (adm != unit) {
            logger.w("AdViewAdapter.load adm/serverExtras mismatch: adm=$adm serverExtras.ad_unit_id=$unit")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Bid adm $adm does not match server ad_unit_id $unit",
                )
            )
            return
        }
        val worker = WorkerHolder.get()
        if (worker == null) {
            logger.w("AdViewAdapter.load called but no GooglePrefetchWorker running")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
                    "GooglePrefetchWorker not running",
                )
            )
            return
        }
        if (!worker.hasAdUnit(unit)) {
            logger.w("AdViewAdapter.load unknown ad_unit_id=$unit (not provisioned)")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "ad_unit_id $unit not provisioned for prefetch",
                )
            )
            return
        }
        // A null result is treated as a cache miss and reported as no fill.
        val adView = worker.acquireForLoad(unit, BaseAdView::class.java)
        if (adView == null) {
            logger.d("AdViewAdapter cache miss for $unit")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NO_FILL.toCloudXError(
                    "No cached fill for $unit",
                )
            )
            return
        }
        logger.d("AdViewAdapter cache HIT for $unit")
        // Detach the view from any parent it had during prefetch so the
        // caller can attach it to its own host.
        (adView.parent as? ViewGroup)?.removeView(adView)
        servedAdView = adView
        // Listeners go in before onAdLoaded so callbacks that fire once the host attaches the view
        // are not missed.
        installServeListeners(adView)
        listener?.onAdLoaded(adView, Bundle.EMPTY)
    }

    private fun installServeListeners(adView: BaseAdView) {
        // Replaces any listener set during prefetch, so events from now on reach this adapter's
        // listener.
        adView.adListener = object : AdListener() {
            override fun onAdImpression() {
                // Nothing is reported here yet; this only arms a fallback that reports an empty
                // impression after fallbackGraceMs unless a paid event cancels it.
                impressionLatch.scheduleFallback {
                    logger.w(
                        "ILRD OnPaidEvent did not fire within ${fallbackGraceMs}ms; " +
                            "emitting fallback impression. Verify ILRD is enabled on the AdMob account."
                    )
                    listener?.onAdImpression(Bundle.EMPTY)
                }
            }

            override fun onAdClicked() {
                listener?.onAdClicked()
            }

            // Google's opened and closed events map to the SDK's expanded and collapsed events.
            override fun onAdOpened() {
                listener?.onAdExpanded()
            }

            override fun onAdClosed() {
                listener?.onAdCollapsed()
            }
        }
        adView.onPaidEventListener = OnPaidEventListener { adValue ->
            // Only the latch owner emits the paid impression.
            if (!impressionLatch.win()) return@OnPaidEventListener
            // Cancelling after winning stops the armed fallback from adding a second, empty
            // impression.
            impressionLatch.cancel()
            val extras = Bundle().apply {
                putLong("valueMicros", adValue.valueMicros)
                putString("currencyCode", adValue.currencyCode)
                putInt("precisionType", adValue.precisionType)
                // adm is reported as the unit; load has already checked that it equals ad_unit_id.
                putString("adUnitId", adm)
            }
            listener?.onAdImpression(extras)
        }
    }
}
