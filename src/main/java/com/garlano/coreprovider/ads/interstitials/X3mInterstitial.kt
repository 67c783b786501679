/*
 * Wraps the XMediator interstitial API for one configured ad unit behind InterstitialAd2. load3
 * builds a fresh listener, registers it on the process-wide XMediatorAds.Interstitial and asks for
 * a load. That listener filters callbacks by ad unit ID, rewrites the shared metadata property,
 * and forwards load, click, dismiss, impression and paid events to the caller's
 * InterstitialListener2. Each load starts a performance trace, which is stopped on the first
 * successful load. show only reaches the SDK when it reports the unit ready, and destroy
 * unregisters the latest listener.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import com.garlano.coreprovider.ads.domain.AdFailureReason
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.levelplay.AdQualityManager
import com.garlano.x3m.extensions.ImpressionMapper
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.XMediatorAds
import timber.log.Timber
import java.time.Duration
import java.time.Instant
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

class X3mInterstitial(
    private val configuration: InterstitialAdsConfiguration,
) : InterstitialAd2 {

    /**
     * Holds the listener registered by the most recent load3; destroy removes only this one.
     */
    private var listener: InterstitialAds.Listener? = null

    private val nickname get() = configuration.nickname

    /**
     * Builds the name INTERSTITIAL_SUCCESS_ plus the nickname, then adds _suffix when the suffix
     * is non-empty. For example, nickname x3m with suffix retry gives
     * INTERSTITIAL_SUCCESS_x3m_retry. Any exception yields null, so loading goes on without a
     * trace.
     */
    private fun startTrace(suffix: String): Trace? {
        return runCatching {
            FirebasePerformance.startTrace(
                buildString {
                    append("INTERSTITIAL_SUCCESS_$nickname")
                    if (suffix.isNotEmpty()) append("_$suffix")
                },
            )
        }.getOrNull()
    }

    /**
     * Replaced by each new listener's init and then updated by its callbacks. onLoaded and
     * onImpression dereference it with !!, relying on init having set it.
     */
    override var metadata: AdRequestLoadMetadata? = null
        private set

    override fun load3(
        activity: Activity,
        isLeaveScreenLoader: Boolean?,
        requestInfo: Pair<String, String>?,
        listener: InterstitialListener2,
        traceSuffix: String,
    ) {
        // Creating the listener first runs its init, which sets fresh metadata with a new request
        // UUID before the SDK can call back.
        val listener = createListener(listener, AtomicReference(startTrace(traceSuffix)))
        this.listener = listener
        // Registering before load means a result delivered during or right after load reaches this
        // listener.
        XMediatorAds.Interstitial.addListener(listener)
        XMediatorAds.Interstitial.load(configuration.adUnitId)
        Timber.d("load() $nickname")
    }

    /**
     * true only means show was requested. Show failures arrive in onFailedToShow, which only logs
     * them.
     */
    override fun show(activity: Activity): Boolean {
        return if (!XMediatorAds.Interstitial.isReady(configuration.adUnitId)) {
            false
        } else {
            XMediatorAds.Interstitial.show(
                configuration.adUnitId,
                activity,
            )
            true
        }
    }

    /**
     * A second call does nothing, because the field is already null.
     */
    override fun destroy() {
        listener?.let { XMediatorAds.Interstitial.removeListener(it) }
        listener = null
    }

    override fun toString(): String {
        return "X3mInterstitial($nickname)"
    }

    private fun createListener(
        listener: InterstitialListener2,
        traceReference: AtomicReference<Trace?>,
    ): InterstitialAds.Listener {
        return object : InterstitialAds.Listener {

            /**
             * Captured when load3 builds the listener, so requestDuration spans from load3 to
             * onLoaded.
             */
            private val requestStarted: Instant = Instant.now()

            /**
             * Starts metadata as uninitialized and unsuccessful, with zero duration and an empty
             * fill adapter. The unnamed null is passed by position.
             */
            init {
                metadata = AdRequestLoadMetadata(
                    requestUuid = UUID.randomUUID().toString(),
                    initialized = false,
                    success = false,
                    errorCause = null,
                    shouldRetryRequest = false,
                    requestStarted = requestStarted,
                    requestDuration = Duration.ZERO,
                    requestedNetwork = AdNetwork2.X3M,
                    fillNetworkAdapter = "",
                    null,
                    paidAdValue = null,
                )
            }

            override fun onLoaded(placementId: String, loadResult: LoadResult) {
                Timber.d("onLoaded(result: ${loadResult.isSuccessful})")

                // Listeners sit on the shared SDK interstitial object, so callbacks for other ad
                // units arrive here too and are dropped.
                if (placementId != configuration.adUnitId) {
                    Timber.d("onLoaded(placementId does not match: $placementId vs. ${configuration.adUnitId})")
                    return
                }

                if (loadResult.isSuccessful) {
                    // getAndSet(null) stops the trace at most once, even if onLoaded fires again.
                    // A failed load does not stop it.
                    runCatching { traceReference.getAndSet(null)?.stop() }
                }
                val previousMetadata = metadata!!
                // Every failure maps to NETWORK_FAILED with no retry, so errorCause!! below never
                // sees null on the failure path. A load finishing 800 ms after load3 records a
                // requestDuration of 800 ms.
                val currentMetadata = previousMetadata.copy(
                    initialized = true,
                    success = loadResult.isSuccessful,
                    errorCause = if (loadResult.isSuccessful) null else AdFailureReason.NETWORK_FAILED,
                    shouldRetryRequest = false,
                    requestDuration = Duration.between(requestStarted, Instant.now()),
                )
                metadata = currentMetadata
                if (currentMetadata.success) {
                    listener.onAdLoaded()
                } else {
                    listener.onAdFailedToLoad(
                        currentMetadata.errorCause!!,
                        currentMetadata.shouldRetryRequest,
                    )
                }
            }

            override fun onShowed(placementId: String) {
                if (placementId != configuration.adUnitId) return
                Timber.d("onShowed()")
            }

            /**
             * Show failures are logged but not forwarded to the caller's listener.
             */
            override fun onFailedToShow(placementId: String, showError: ShowError) {
                if (placementId != configuration.adUnitId) return
                Timber.d("onFailedToShow(${showError.message})")
            }

            override fun onClicked(placementId: String) {
                if (placementId != configuration.adUnitId) return
                Timber.d("onClicked()")
                listener.onAdClicked()
            }

            override fun onDismissed(placementId: String) {
                if (placementId != configuration.adUnitId) return
                Timber.d("onDismissed()")
                listener.onDismiss()
            }

            override fun onImpression(placementId: String, impressionData: ImpressionData) {
                if (placementId != configuration.adUnitId) return
                Timber.d("onImpression($impressionData)")
                val impression = ImpressionMapper.toAdValue(impressionData)
                // Records which network filled the ad and its paid value. The same micros value is
                // then reported to AdQualityManager as INTERSTITIAL revenue from an OTHER
                // mediation network.
                metadata = metadata!!.copy(
                    fillNetworkAdapter = impressionData.adNetwork,
                    paidAdValue = impression,
                )
                listener.onAdImpression()
                listener.onPaidEvent(impression)

                AdQualityManager.sendMediationRevenue(
                    adUnit = configuration.adUnitId,
                    adType = ISAdQualityAdType.INTERSTITIAL,
                    revenueMicros = impression.valueMicros,
                    mediationNetwork = ISAdQualityMediationNetwork.OTHER,
                )
            }
        }
    }
}
