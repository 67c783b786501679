/*
 * Wraps a CloudX interstitial behind InterstitialAd2. load3 moves the work onto the main thread,
 * where loadInterstitial creates the SDK ad, attaches one AdListener2 as both its event listener
 * and its revenue listener, and starts the load. The listener callbacks replace the shared
 * metadata with updated copies and forward events to the caller's InterstitialListener2. The
 * destroyed and reported flags gate failure reporting so that at most one failure reaches the
 * caller, and none after destroy. Firebase Performance traces time successful loads.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.garlano.coreprovider.ads.domain.AdFailureReason
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.levelplay.AdQualityManager
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork
import io.cloudx.sdk.CloudX
import io.cloudx.sdk.CloudXAd
import io.cloudx.sdk.CloudXAdRevenueListener
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXInterstitialAd
import io.cloudx.sdk.CloudXInterstitialListener
import io.cloudx.sdk.shouldRetryRequest
import io.cloudx.sdk.toPaidAdValue
import java.time.Duration
import java.time.Instant
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

internal class CloudXInterstitial(
    private val configuration: InterstitialAdsConfiguration,
    // Used to determine if we need to create CloudXTraces
    private val dynamicParameters: InterstitialConfig,
) : InterstitialAd2 {

    private var interstitialAd: CloudXInterstitialAd? = null
    /**
     * Set by destroy(). Both failure paths check it so that late callbacks stay silent.
     */
    private val destroyed = AtomicBoolean(false)
    /**
     * Both failure paths claim this with getAndSet(true), so only the first failure on this
     * instance is passed on.
     */
    private val reported = AtomicBoolean(false)

    /**
     * Reset each time an AdListener2 is built. Every callback then replaces it with a copy rather
     * than changing it in place.
     */
    override var metadata: AdRequestLoadMetadata? = null
        private set

    override fun load3(
        activity: Activity,
        isProActivity: Boolean?,
        requestInfo: Pair<String, String>?,
        listener: InterstitialListener2,
        traceSuffix: String,
    ) {
        // The load always runs on the main looper, whatever thread calls load3. traceSuffix
        // becomes the load type that is appended to the success trace name.
        Handler(Looper.getMainLooper()).post {
            loadInterstitial(traceSuffix, activity, listener)
        }
    }

    private fun loadInterstitial(
        loadType: String,
        activity: Activity,
        listener: InterstitialListener2,
    ) {
        try {
            // Held in an AtomicReference so the trace is either taken and stopped once by
            // onAdLoaded or dropped by onAdLoadFailed.
            val successTrace = AtomicReference(createSuccessTrace(loadType))
            // Monotonic clock, so the elapsed load time is unaffected by changes to the wall
            // clock.
            val loadStartMs = SystemClock.elapsedRealtime()

            val cloudXAd = CloudX.createInterstitial(activity, configuration.adUnitId)
            // Building the listener resets metadata in its init block, so this must come before
            // load() can fire any callback.
            val listener = AdListener2(listener, successTrace, loadStartMs)
            cloudXAd.apply {
                setListener(listener)
                setRevenueListener(listener)
            }

            interstitialAd = cloudXAd
            cloudXAd.load()
        } catch (e: RuntimeException) {
            Timber.w(e, "Failed to load CloudX interstitial")

            if (destroyed.get() || reported.getAndSet(true)) return

            // Failure metadata is built directly because no listener may exist yet.
            // shouldRetryRequest defaults to false here, so the caller is told not to retry.
            val metadata = createMetadata(AdFailureReason.EXCEPTION_BEFORE_REQUEST).also {
                metadata = it
            }

            listener.onAdFailedToLoad(metadata.errorCause!!, metadata.shouldRetryRequest)
        }
    }

    inner class AdListener2(
        private val listener: InterstitialListener2,
        private val successTrace: AtomicReference<Trace?>,
        private val loadStartMs: Long,
    ) : CloudXInterstitialListener, CloudXAdRevenueListener {

        /**
         * Wall-clock start time, used for requestDuration in the later metadata copies.
         */
        private val requestStarted: Instant = Instant.now()

        init {
            // Fresh per-request metadata with a random UUID, the CLOUDX network, a zero duration
            // and an empty fill adapter. The later copies fill in the outcome.
            metadata = AdRequestLoadMetadata(
                UUID.randomUUID().toString(),
                false,
                false,
                null,
                false,
                requestStarted,
                Duration.ZERO,
                AdNetwork2.CLOUDX,
                "",
                null,
                null,
            )
        }

        override fun onAdLoaded(cloudXAd: CloudXAd) {
            Timber.i("CloudX onAdLoaded: ${getPlacement()}, ${cloudXAd.networkName}")
            // getAndSet(null) stops the trace at most once, even if onAdLoaded fires again. Errors
            // from stop() are swallowed.
            successTrace.getAndSet(null)?.also { trace ->
                runCatching { trace.stop() }
                // The network-named trace is created only when the dynamic config enables it.
                // Example: the load started at 5000 ms and finished at 6200 ms, so elapsed is 1200
                // and the CLOUDX_ trace lasts about 1200 ms.
                if (dynamicParameters.isEnabled) {
                    val elapsed = SystemClock.elapsedRealtime() - loadStartMs
                    startTimedTraceFor(cloudXAd.networkName, elapsed)
                }
            }
            val paidAdValue = cloudXAd.toPaidAdValue()
            metadata = metadata!!.copy(
                initialized = true,
                success = true,
                errorCause = null,
                shouldRetryRequest = false,
                requestDuration = java.time.Duration.between(requestStarted, Instant.now()),
                fillNetworkAdapter = cloudXAd.networkName,
                paidAdValue = paidAdValue,
            )
            listener.onAdLoaded()
        }

        override fun onAdLoadFailed(adUnitId: String, cloudXError: CloudXError) {
            // The success trace is discarded without being stopped, so failed loads never record a
            // success trace.
            successTrace.set(null)

            Timber.i("CloudX onAdLoadFailed: ${getPlacement()} -> code=${cloudXError.code}, message=${cloudXError.message}")
            reportLoadFailure(
                errorCause = AdFailureReason.NETWORK_FAILED,
                retry = cloudXError.shouldRetryRequest(),
            )
        }

        override fun onAdDisplayed(cloudXAd: CloudXAd) {
            Timber.i("CloudX onAdDisplayed: ${getPlacement()}, ${cloudXAd.networkName}")
            listener.onAdImpression()
        }

        override fun onAdDisplayFailed(cloudXAd: CloudXAd, cloudXError: CloudXError) {
            Timber.i("CloudX onAdDisplayFailed: ${getPlacement()} -> code=${cloudXError.code}, message=${cloudXError.message}")
        }

        override fun onAdHidden(cloudXAd: CloudXAd) {
            Timber.i("CloudX onAdHidden: ${getPlacement()}, ${cloudXAd.networkName}")
            listener.onDismiss()
        }

        override fun onAdClicked(cloudXAd: CloudXAd) {
            listener.onAdClicked()
        }

        /**
         * Shared gate for failures reported by the SDK. It returns early if the ad was destroyed
         * or a failure was already reported.
         */
        private fun reportLoadFailure(errorCause: AdFailureReason, retry: Boolean) {
            if (destroyed.get() || reported.getAndSet(true)) return

            metadata = metadata!!.copy(
                initialized = true,
                success = false,
                errorCause = errorCause,
                shouldRetryRequest = retry,
                requestDuration = java.time.Duration.between(requestStarted, Instant.now()),
                fillNetworkAdapter = "",
                paidAdValue = null,
            )
            listener.onAdFailedToLoad(metadata!!.errorCause!!, metadata!!.shouldRetryRequest)
        }

        /**
         * Records the paid value in metadata, then forwards it to the caller and to
         * AdQualityManager in micros, with the mediation network given as OTHER.
         */
        override fun onAdRevenuePaid(cloudXAd: CloudXAd) {
            val paidAdValue = cloudXAd.toPaidAdValue()
            metadata = metadata!!.copy(paidAdValue = paidAdValue)
            listener.onPaidEvent(paidAdValue)
            AdQualityManager.sendMediationRevenue(
                configuration.adUnitId,
                ISAdQualityAdType.INTERSTITIAL,
                paidAdValue.valueMicros,
                ISAdQualityMediationNetwork.OTHER,
            )
        }
    }


    override fun show(activity: Activity): Boolean {
        // Returns false when nothing is loaded or the ad was destroyed. True only means show was
        // requested on a ready ad.
        val cloudXInterstitialAd = interstitialAd ?: return false

        if (cloudXInterstitialAd.isAdReady) {
            cloudXInterstitialAd.show(activity)
            return true
        }

        return false
    }

    override fun destroy() {
        // The flag is set before the SDK ad is destroyed so that any callback arriving during
        // teardown is already blocked.
        destroyed.set(true)

        interstitialAd?.destroy()

        interstitialAd = null
    }

    private fun getPlacement(): String = configuration.nickname

    override fun toString(): String {
        return "CloudX(${getPlacement()})"
    }

    private fun createSuccessTrace(loadType: String): Trace? {
        // Example: nickname "home" with load type "retry" gives INTERSTITIAL_SUCCESS_home_retry.
        // An empty load type gives INTERSTITIAL_SUCCESS_home with no trailing underscore.
        val traceName = buildString {
            append("INTERSTITIAL_SUCCESS_" + getPlacement())
            if (loadType.isNotEmpty()) {
                append("_")
                append(loadType)
            }
        }
        // Returns null if Firebase throws, so loads proceed without a trace.
        return runCatching { FirebasePerformance.startTrace(traceName) }.getOrNull()
    }

    // Starts a trace for the filling network and stops it after the measured load time
    private fun startTimedTraceFor(networkName: String, elapsedMs: Long) {
        runCatching {
            // The trace starts only after the load has finished, so its length copies the load
            // time rather than covering the load itself. The delayed stop runs on GlobalScope and
            // is not cancelled by destroy().
            val trace = FirebasePerformance.startTrace("CLOUDX_" + networkName)
            GlobalScope.launch(Dispatchers.Default) {
                delay(elapsedMs)
                runCatching { trace.stop() }
            }
        }
    }

    /**
     * Builds standalone failure metadata stamped with the current time and a random id, for
     * failures that happen before any request listener exists.
     */
    private fun createMetadata(
        failureReason: AdFailureReason,
        shouldRetryRequest: Boolean = false,
    ): AdRequestLoadMetadata {
        return AdRequestLoadMetadata(
            UUID.randomUUID().toString(),
            true,
            false,
            failureReason,
            shouldRetryRequest,
            Instant.now(),
            java.time.Duration.ZERO,
            AdNetwork2.CLOUDX,
            "",
            null,
            null,
        )
    }
}
