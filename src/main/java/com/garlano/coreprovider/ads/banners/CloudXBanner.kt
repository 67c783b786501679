/*
 * Wraps a CloudX banner or MREC view behind BannerAdProvider and records one AdRequestLoadMetadata
 * per request. load builds the view and attaches a single CloudXListener as both its ad listener
 * and revenue listener. The listener's callbacks rewrite the shared adResult, which getAdResult
 * exposes, and then forward events to the caller's BannerListener2. The destroyed and
 * failureReported flags are shared between destroy and the listener, and destroy tears the view
 * down on the main thread. A Firebase trace spans each load and is stopped on the first success.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.garlano.coreprovider.ads.domain.AdFailureReason
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.levelplay.AdQualityManager
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork
import io.cloudx.sdk.CloudX
import io.cloudx.sdk.CloudXAd
import io.cloudx.sdk.CloudXAdRevenueListener
import io.cloudx.sdk.CloudXAdView
import io.cloudx.sdk.CloudXAdViewListener
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.shouldRetryRequest
import io.cloudx.sdk.toPaidAdValue
import java.time.Duration
import java.time.Instant
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

@Suppress("MagicNumber")
internal class CloudXBanner(
    private val configuration: BannerAdsConfiguration,
    private val dynamicParameters: BannerConfig,
) : BannerAdProvider {

    private var bannerView: CloudXAdView? = null
    private var adResult: AdRequestLoadMetadata? = null

    private val destroyed = AtomicBoolean(false)
    private val failureReported = AtomicBoolean(false)
    /**
     * True only when a custom size is set and is a medium rectangle; a null customSize gives a
     * standard banner.
     */
    private val mrec = configuration.customSize?.isMediumRectangle() ?: false

    /**
     * Returns null instead of throwing when Firebase Performance cannot start a trace, so the load
     * goes ahead without timing.
     */
    private fun createSuccessTrace(): Trace? = try {
        FirebasePerformance.startTrace("BANNER_SUCCESS_${placementId}")
    } catch (_: Throwable) {
        null
    }

    override fun load(activity: Activity, adSize: Boolean?, ad2Position: Pair<String, String>?, listener: BannerListener2) {
        // Held in an AtomicReference so that only the first of success or failure claims the
        // trace: a failure clears it, and a success stops it at most once.
        val successTrace = AtomicReference(createSuccessTrace())
        // Elapsed-realtime start, later subtracted in onAdLoaded to size the per-network trace.
        val loadStart = SystemClock.elapsedRealtime()
        val bannerView = if (mrec) {
            CloudX.createMREC(activity, configuration.adUnitId)
        } else {
            CloudX.createBanner(activity, configuration.adUnitId)
        }.apply {
            Timber.d("Requesting CloudX banner ${placementId}")
            val cloudXListener = CloudXListener(listener, successTrace, loadStart)
            setListener(cloudXListener)
            setRevenueListener(cloudXListener)
        }

        this.bannerView = bannerView

        Handler(Looper.getMainLooper()).post {
        }
    }

    override val placementId: String get() = configuration.nickname

    /**
     * The flag is set at once so that any later load failure is ignored, while the view itself is
     * destroyed and cleared on the main thread.
     */
    override fun destroy() {
        destroyed.set(true)
        Handler(Looper.getMainLooper()).post {
            bannerView?.destroy()
            bannerView = null
        }
    }

    override fun getBanner() = bannerView

    fun getAdResult() = adResult

    // Starts a trace named after the network and stops it after the given load time
    private fun startTimedTrace(network: String, durationMs: Long) {
        // Firebase errors are swallowed. The coroutine runs on GlobalScope, so the trace still
        // stops after the delay even if the banner has been destroyed by then.
        try {
            val trace = FirebasePerformance.startTrace("CLOUDX_$network")
            @OptIn(DelicateCoroutinesApi::class)
            GlobalScope.launch(Dispatchers.Default) {
                delay(durationMs)
                try {
                    trace.stop()
                } catch (_: Throwable) {
                }
            }
        } catch (_: Throwable) {
        }
    }

    private inner class CloudXListener(
        private val listener: BannerListener2,
        private val successTrace: AtomicReference<Trace?>,
        private val loadStartTime: Long,
    ) : CloudXAdViewListener, CloudXAdRevenueListener {

        /**
         * Captured when load creates the listener, so durations are measured from the request.
         */
        private val requestStarted = Instant.now()
        private var impressionReported = false

        /**
         * Seeds adResult with a fresh request UUID and an uninitialised, unsuccessful state. Later
         * callbacks copy this value, so their !! on getAdResult relies on it.
         */
        init {
            adResult = AdRequestLoadMetadata(
                UUID.randomUUID().toString(),
                initialized = false,
                success = false,
                errorCause = null,
                shouldRetryRequest = false,
                requestStarted = requestStarted,
                requestDuration = Duration.ZERO,
                requestedNetwork = AdNetwork2.CLOUDX,
                fillNetworkAdapter = "",
                admobKvpFloorParameters = null,
                paidAdValue = null
            )
        }

        override fun onAdCollapsed(ad: CloudXAd) {
        }

        override fun onAdExpanded(ad: CloudXAd) {
        }

        override fun onAdClicked(ad: CloudXAd) {
            listener.onAdClicked()
        }

        @Suppress("CyclomaticComplexMethod")
        override fun onAdLoadFailed(adUnitId: String, error: CloudXError) {
            successTrace.set(null)
            Timber.d("CloudX banner failed to load: ${placementId}, mrec: $mrec, code: ${error.code}, message: ${error.message}")
            // Only the first failure of this banner is forwarded, and none after destroy.
            // failureReported is never reset, so a later reload failure stays silent.
            if (destroyed.get() || failureReported.getAndSet(true)) {
                return
            }
            // After a successful load, refreshes report zero duration instead of time since the
            // original request.
            val elapsed = if (impressionReported) Duration.ZERO else Duration.between(requestStarted, Instant.now())
            adResult = getAdResult()!!.copy(
                initialized = true,
                success = false,
                errorCause = AdFailureReason.NETWORK_FAILED,
                shouldRetryRequest = error.shouldRetryRequest(),
                requestDuration = elapsed,
                fillNetworkAdapter = "",
                paidAdValue = null
            )
            listener.onAdFailedToLoad(adResult!!.errorCause!!, adResult!!.shouldRetryRequest)
        }

        override fun onAdLoaded(ad: CloudXAd) {
            // If a failure has already cleared the trace, nothing is stopped and no per-network
            // trace starts.
            successTrace.getAndSet(null)?.apply {
                try {
                    stop()
                } catch (_: Throwable) {
                }

                if (dynamicParameters.isEnabled) {
                    // Example: a load that took 1200 ms opens CLOUDX_<network> now and stops it
                    // 1200 ms later, so the trace length mirrors the load time.
                    startTimedTrace(ad.networkName, SystemClock.elapsedRealtime() - loadStartTime)
                }
            }
            Timber.d("CloudX banner loaded: ${ad.networkName}, ${ad.placement}, ${ad.networkPlacement}")
            // Only the first load measures from requestStarted; later refresh loads record
            // Duration.ZERO.
            val elapsed = if (impressionReported) Duration.ZERO else Duration.between(requestStarted, Instant.now())
            val result = getAdResult()!!
            val uuid = if (impressionReported) {
                // Every load after the first one gets a fresh request UUID
                UUID.randomUUID().toString()
            } else {
                result.requestUuid
            }
            // Set on load rather than on a separate impression, because the impression is reported
            // together with the load below.
            impressionReported = true
            val paidAdValue = ad.toPaidAdValue()
            adResult = result.copy(
                requestUuid = uuid,
                initialized = true,
                success = true,
                errorCause = null,
                shouldRetryRequest = false,
                requestDuration = elapsed,
                fillNetworkAdapter = ad.networkName,
                paidAdValue = paidAdValue
            )
            listener.onAdLoaded()
            // Each successful load also counts as an impression for the caller.
            listener.onAdImpression()
        }

        override fun onAdRevenuePaid(ad: CloudXAd) {
            val paidAdValue = ad.toPaidAdValue()
            // Only the paid value changes; success, UUID and duration stay as the last load left
            // them.
            adResult = getAdResult()!!.copy(paidAdValue = paidAdValue)
            listener.onPaidEvent(paidAdValue)
            AdQualityManager.sendMediationRevenue(
                adUnit = configuration.adUnitId,
                adType = ISAdQualityAdType.BANNER,
                revenueMicros = paidAdValue.valueMicros,
                mediationNetwork = ISAdQualityMediationNetwork.OTHER
            )
        }
    }
}
