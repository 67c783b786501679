/*
 * Loads AdMob interstitials and shows the most recent usable one, reporting progress to an
 * InterstitialListener2 and through the shared metadata record. load3 builds the AdRequest with
 * extras for each adapter and custom targeting, then posts requestAd to the main looper. requestAd
 * starts an optional Firebase trace, makes a fresh load callback and, when mibeFenEnabled,
 * registers it with MibeFen before calling InterstitialAd.load. Each load callback resets metadata
 * when created, then rewrites it on load, failure and paid events. show and destroy act on
 * loadedAd, which only a successful, unblocked load sets.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.core.os.bundleOf
import com.ad4game.admobadapter.AdmobCustomEventManager
import com.amazon.admob_adapter.APSAdMobCustomEvent
import com.amazon.device.ads.DTBAdUtil
import com.garlano.coreprovider.ads.domain.AdEvent2
import com.garlano.coreprovider.ads.domain.AdFailureReason
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.levelplay.AdQualityManager
import com.garlano.coreprovider.ads.networks.applovin.AppLovinAdNetwork
import com.garlano.coreprovider.ads.networks.applovin.addNetworkExtras
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.loadedAdapterSourceName
import com.google.android.gms.ads.shouldRetryRequest
import com.google.android.gms.ads.toDomain
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork
import net.premiumads.sdk.admob.PremiumInterstitialAd
import timber.log.Timber
import java.time.Duration
import java.time.Instant
import java.util.UUID

internal class AdMobInterstitial(
    private val configuration: InterstitialAdsConfiguration,
    private val mibeFenEnabled: Boolean,
) : InterstitialAd2 {

    /**
     * Used only for log tags, trace names and toString; the actual requests use
     * configuration.adUnitId.
     */
    private val adUnitId: String
        get() = configuration.nickname

    /**
     * One record shared by all requests: each new load callback replaces it, and any callback that
     * fires later overwrites it again, so it reflects whichever callback wrote last.
     */
    override var metadata: AdRequestLoadMetadata? = null
        private set

    /**
     * Set only on a load that MibeFen did not block, and set to null on a load failure or in
     * destroy.
     */
    private var loadedAd: InterstitialAd? = null
    /**
     * One instance for the life of this object; it is registered for every request, read back in
     * onAdLoaded and removed in destroy.
     */
    private val mibeFenAd = AHAdMobInterstitialAd()
    private val mibeFenListener = AHListener { adIncidentInfo: AdIncidentInfo? ->
        onIncident(adIncidentInfo)
    }

    private fun onIncident(adIncidentInfo: AdIncidentInfo?) {
        val network = adIncidentInfo?.unitId
        val blockReasons = adIncidentInfo?.blockReasons
        Timber.v(
            "========= ON INCIDENT ============\n interstitial \n network: $network, \n reasons: $blockReasons"
        )
    }

    override fun load3(
        activity: Activity,
        showPA: Boolean?,
        kvp: Pair<String, String>?,
        listener: InterstitialListener2,
        loadTraceSuffix: String
    ) {
        // Fails fast on the calling thread, before any request is built or posted.
        if (configuration.adUnitId.isEmpty()) throw RuntimeException("Ad unit is null!")
        val builder = AdRequest.Builder().apply {
            // A null showPA is treated like false, so no npa extras are added.
            if (showPA == true) {
                // The same non-personalized-ads bundle is shared by all adapters
                val npaBundle = bundleOf("npa" to "1")
                addNetworkExtrasBundle(
                    AdMobAdapter::class.java,
                    npaBundle
                )
                addNetworkExtrasBundle(
                    PremiumInterstitialAd::class.java,
                    npaBundle
                )
                addNetworkExtrasBundle(
                    AdmobCustomEventManager::class.java,
                    npaBundle
                )
            }
            // The slot id comes from a lambda, so it is read fresh on each load; a null lambda, a
            // null result or an empty string all skip the Amazon bundle.
            val amazonSlotId = configuration.amazonSlotId?.invoke()
            if (!amazonSlotId.isNullOrEmpty()) {
                addNetworkExtrasBundle(
                    APSAdMobCustomEvent::class.java,
                    DTBAdUtil.createAdMobInterstitialRequestBundle(amazonSlotId)
                )
            }
            AppLovinAdNetwork.addNetworkExtras(this)
            // The same pair is also passed on so that it is stored in metadata as
            // admobKvpFloorParameters.
            if (kvp != null) addCustomTargeting(kvp.first, kvp.second)
        }

        // The builder is prepared on the caller's thread, but the trace, callback creation and
        // InterstitialAd.load all happen on the main thread.
        Handler(Looper.getMainLooper()).post {
            requestAd(
                loadTraceSuffix = loadTraceSuffix,
                admobKvpFloorParameters = kvp,
                listener = listener,
                activity = activity,
                builder = builder
            )
        }
    }

    private fun requestAd(
        loadTraceSuffix: String,
        admobKvpFloorParameters: Pair<String, String>?,
        listener: InterstitialListener2,
        activity: Activity,
        builder: AdRequest.Builder,
    ) {
        // Started before the load call, so the trace duration covers the whole request.
        val trace = startLoadTrace(loadTraceSuffix = loadTraceSuffix)

        val adLoadCallback = createLoadCallback(admobKvpFloorParameters, listener, trace)
        // When MibeFen is enabled, its wrapper callback goes to the SDK and forwards to
        // adLoadCallback. Otherwise adLoadCallback is used directly.
        val callback = if (mibeFenEnabled) {
            MibeFen.addInterstitial(
                AdSdk.ADMOB,
                mibeFenAd,
                adLoadCallback,
                mibeFenListener
            )
        } else null

        // If MibeFen is off, or the elvis finds null, adLoadCallback is given to AdMob directly.
        InterstitialAd.load(
            activity,
            configuration.adUnitId,
            builder.build(),
            callback ?: adLoadCallback
        )
    }

    private fun createLoadCallback(
        admobKvpFloorParameters: Pair<String, String>?,
        listener: InterstitialListener2,
        trace: Trace?,
    ): InterstitialAdLoadCallback = object : InterstitialAdLoadCallback(), OnPaidEventListener {

        // Starts at null for each callback, so the first non-null response id it sees counts as a
        // change.
        private var lastResponseId: String? = null
        private val requestId = UUID.randomUUID().toString()
        private val requestStarted = Instant.now()

        // Runs when createLoadCallback builds the object, which is before InterstitialAd.load, so
        // listeners never see metadata from the earlier request once this request is under way.
        init {
            metadata = AdRequestLoadMetadata(
                requestUuid = requestId,
                initialized = false,
                success = false,
                errorCause = null,
                shouldRetryRequest = false,
                requestStarted = requestStarted,
                requestDuration = Duration.ZERO,
                requestedNetwork = AdNetwork2.ADMOB,
                fillNetworkAdapter = "",
                admobKvpFloorParameters = admobKvpFloorParameters,
                paidAdValue = null,
            )
        }

        // Compares loadedAd's response id with the last one seen and records it. Example:
        // lastResponseId null, loaded ad id "A", so it returns true; a second call with "A"
        // returns false.
        private fun hasResponseIdChanged(): Boolean {
            val newResponseId = loadedAd?.responseInfo?.responseId
            val hasChanged = newResponseId != lastResponseId
            lastResponseId = newResponseId
            return hasChanged
        }

        override fun onAdLoaded(interstitial: InterstitialAd) {
            val showAd = if (mibeFenEnabled) {
                val adResult = MibeFen.getInterstitialResult(mibeFenAd)
                val adResultState = adResult.adStateResult
                Timber
                    .tag("MibeFen")
                    .v("[$adUnitId] $adResultState")
                when (adResultState) {
                    // For a blocked fill, metadata alone records the outcome. The ad is not
                    // stored, the listener gets no call and the trace is not stopped.
                    AdStateResult.BLOCKED -> {
                        metadata = metadata!!.copy(
                            initialized = true,
                            success = false,
                            errorCause = AdFailureReason.BLOCKED_BY_MIBEFEN,
                            shouldRetryRequest = true,
                            requestDuration = Duration.between(requestStarted, Instant.now()),
                            fillNetworkAdapter = interstitial.loadedAdapterSourceName ?: "unknown",
                            paidAdValue = null,
                        )
                        false
                    }
                    else -> true
                }
            } else {
                true
            }

            if (showAd) {
                // The trace is stopped only here, so its duration counts only requests that ended
                // in a usable ad. Errors from stopping are ignored.
                runCatching {
                    trace?.stop()
                }
                // This callback object also handles paid events, so revenue updates go to the same
                // metadata and listener.
                interstitial.onPaidEventListener = this
                loadedAd = interstitial

                // Runs after loadedAd is assigned so the new ad's response id is compared. A
                // changed id clears paidAdValue, so revenue from an earlier ad is not carried
                // over.
                val hasAdChanged = hasResponseIdChanged()
                val fillNetwork = interstitial.loadedAdapterSourceName ?: "unknown"
                metadata = metadata!!.copy(
                    initialized = true,
                    success = true,
                    errorCause = null,
                    shouldRetryRequest = false,
                    requestDuration = Duration.between(requestStarted, Instant.now()),
                    fillNetworkAdapter = fillNetwork,
                    paidAdValue = if (hasAdChanged) null else metadata!!.paidAdValue,
                )
                // The listener hears onAdLoaded before the LOAD_FINISHED event that carries the
                // updated metadata.
                listener.onAdLoaded()
                listener.onAdEvent(AdEvent2.LOAD_FINISHED, metadata!!)

                interstitial.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdShowedFullScreenContent() {
                        // Reads metadata at show time, so the impression event carries any
                        // paidAdValue recorded since the load.
                        val metadataCopy = metadata!!
                        listener.onAdImpression()
                        listener.onAdEvent(AdEvent2.IMPRESSION, metadataCopy)
                    }

                    override fun onAdDismissedFullScreenContent() {
                        listener.onDismiss()
                    }

                    // A show failure is only logged; the listener is not told.
                    override fun onAdFailedToShowFullScreenContent(error: AdError) {
                        Timber.v("$error")
                    }
                }
            }
        }

        override fun onAdFailedToLoad(err: LoadAdError) {
            Timber.v("[$adUnitId] ${err.code} ${err.message}")
            // The previous ad is dropped, and the next call resets lastResponseId to null, so the
            // next fill counts as a change.
            loadedAd = null
            hasResponseIdChanged()

            // Every load error is reported as NETWORK_FAILED; only the retry flag comes from the
            // error itself.
            val errorCause = AdFailureReason.NETWORK_FAILED
            metadata = metadata!!.copy(
                initialized = true,
                success = false,
                errorCause = errorCause,
                shouldRetryRequest = err.shouldRetryRequest(),
                requestDuration = Duration.between(requestStarted, Instant.now()),
                fillNetworkAdapter = "",
                paidAdValue = null,
            )
            listener.onAdFailedToLoad(errorCause, metadata!!.shouldRetryRequest)
            listener.onAdEvent(AdEvent2.LOAD_FINISHED, metadata!!)
        }

        override fun onPaidEvent(paidEvent: AdValue) {
            // The result is ignored; the call only brings lastResponseId up to date, so a later
            // comparison in onAdLoaded sees the current ad's id.
            hasResponseIdChanged()
            val adValue = paidEvent.toDomain()
            metadata = metadata!!.copy(paidAdValue = adValue)
            listener.onPaidEvent(adValue)
            listener.onAdEvent(AdEvent2.PAID, metadata!!)

            // The revenue is passed in micros exactly as AdMob reports it, tagged as an AdMob
            // interstitial under the real ad unit id.
            AdQualityManager.sendMediationRevenue(
                adUnit = configuration.adUnitId,
                adType = ISAdQualityAdType.INTERSTITIAL,
                revenueMicros = paidEvent.valueMicros,
                mediationNetwork = ISAdQualityMediationNetwork.ADMOB,
            )
        }
    }

    private fun startLoadTrace(
        loadTraceSuffix: String
    ): Trace? {
        // A null trace is accepted everywhere through safe calls, so skipping the trace changes no
        // other behaviour.
        if (configuration.skipPerformanceTrace) return null
        // If Firebase Performance throws, for example when it is not available, loading goes on
        // with no trace.
        return kotlin.runCatching {
            FirebasePerformance.startTrace(
                buildString {
                    // With nickname "home", suffix "retry" and MibeFen enabled, the name is
                    // INTERSTITIAL_SUCCESS_home_retry_MIBEFEN; an empty suffix adds nothing.
                    append("INTERSTITIAL_SUCCESS_$adUnitId")
                    if (loadTraceSuffix.isNotEmpty()) append("_$loadTraceSuffix")
                    if (mibeFenEnabled) append("_MIBEFEN")
                }
            )
        }.getOrElse { null }
    }

    /**
     * Returns true whenever an ad is held, whether or not AdMob then manages to show it. loadedAd
     * is not cleared here, so a later call passes the same ad again.
     */
    override fun show(activity: Activity): Boolean {
        return loadedAd
            ?.let { loadedAd ->
                loadedAd.show(activity)
                true
            }
            ?: false
    }

    /**
     * Removes mibeFenAd from MibeFen even when mibeFenEnabled is false.
     */
    override fun destroy() {
        loadedAd = null
        MibeFen.removeInterstitial(mibeFenAd)
    }

    override fun toString(): String {
        return "AdMobInterstitial($adUnitId)"
    }

}
