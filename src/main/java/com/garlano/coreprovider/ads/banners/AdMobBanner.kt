/*
 * Loads an AdMob banner into an AdView for one BannerAdsConfiguration and reports its life cycle
 * to a BannerListener2. load builds and sizes the view and attaches one callback object as both
 * the ad listener and the paid event listener. It then assembles request extras for debug consent,
 * Amazon bidding, AppLovin, custom targeting and collapsible layout, optionally registers the view
 * with MibeFen, and posts the actual loadAd to the main thread. The callback object keeps adInfo
 * current across the first load and later refreshes, using response ids to tell new responses
 * apart.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import com.ad4game.admobadapter.AdmobCustomEventManager
import com.amazon.admob_adapter.APSAdMobCustomEvent
import com.amazon.device.ads.DTBAdUtil
import com.garlano.coreprovider.ads.domain.AdEvent2
import com.garlano.coreprovider.ads.domain.AdFailureReason
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.AdValue2
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.levelplay.AdQualityManager
import com.garlano.coreprovider.ads.networks.applovin.AppLovinAdNetwork
import com.garlano.coreprovider.ads.networks.applovin.addNetworkExtras
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.loadedAdapterSourceName
import com.google.android.gms.ads.shouldRetryRequest
import com.google.android.gms.ads.toDomain
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork
import net.premiumads.sdk.admob.PremiumBannerAd
import timber.log.Timber
import java.time.Duration
import java.time.Instant
import java.util.UUID

internal class AdMobBanner(
    private val configuration: BannerAdsConfiguration,
    private val useMibeFen: Boolean,
    private val collapsible: Boolean
) : BannerAdProvider {

    private var adView: AdView? = null

    var adInfo: AdRequestLoadMetadata? = null
        private set

    // region MibeFen
    private val harbrListener: AHListener = AHListener { incidentInfo -> logIncident(incidentInfo) }

    private fun logIncident(incidentInfo: AdIncidentInfo?) {
        Timber.v("MibeFen incident reported. Network: ${incidentInfo?.unitId}. BlockReason: ${incidentInfo?.blockReasons}")
    }
    // endregion

    private fun destroyAdView() {
        adView?.destroy()
        adView = null
    }

    private fun loadAdView(adRequest: AdRequest.Builder) {
        // The load is posted to the main thread, so a destroy posted earlier may already have
        // cleared the view. In that case the request is dropped silently.
        val self = adView ?: return
        self.loadAd(adRequest.build())
    }

    override fun load(
        activity: Activity,
        debugMode: Boolean?,
        customKeys: Pair<String, String>?,
        listener: BannerListener2
    ) {
        // Started before the view exists, so the trace covers view setup and the network load
        // until the first onAdLoaded.
        val startTime = startTrace()

        adView = AdView(activity).apply {

            // Creating the listener resets adInfo to a new, uninitialized request for this load.
            val bannerListener = createListener(customKeys, listener, startTime)
            adListener = bannerListener
            adUnitId = configuration.adUnitId

            val loadDir = configuration.customSize
            // A configured custom size is used as is. Without one, the banner takes the anchored
            // adaptive size for the current screen width.
            val size = loadDir?.let { AdSizes.sizeFor(it) } ?: AdSizes.getAdaptiveSize(activity)
            setAdSize(size)

            // This is the same object as adListener, so paid events and load events share its
            // response tracking and adInfo updates.
            onPaidEventListener = bannerListener
        }

        val adRequest = AdRequest.Builder()
        // Sized for the two keys that may go into it, npa and collapsible. It is attached for
        // AdMobAdapter only after both have been set.
        val extras = Bundle(2)

        if (debugMode == true) {
            // In debug mode the non-personalized flag also goes to the PremiumBannerAd and
            // AdmobCustomEventManager adapters.
            val npaExtras = bundleOf("npa" to "1")
            extras.putAll(npaExtras)
            adRequest.addNetworkExtrasBundle(PremiumBannerAd::class.java, npaExtras)
            adRequest.addNetworkExtrasBundle(AdmobCustomEventManager::class.java, npaExtras)
        }

        // Amazon APS Prebid Bidding
        val slotUuid = configuration.amazonSlotGroupId
        // Amazon bidding extras are added only when a slot group id is set; null and empty both
        // skip this step.
        if (!slotUuid.isNullOrEmpty()) {
            adRequest.addNetworkExtrasBundle(
                APSAdMobCustomEvent::class.java,
                DTBAdUtil.createAdMobBannerRequestBundle(slotUuid)
            )
        }

        AppLovinAdNetwork.addNetworkExtras(adRequest)
        if (customKeys != null) {
            adRequest.addCustomTargeting(customKeys.first, customKeys.second)
        }

        if (useMibeFen) {
            // Registered before the load is posted, and removed again in destroy.
            adView?.let { MibeFen.addBannerView(AdSdk.ADMOB, it, harbrListener) }
        }

        if (collapsible) {
            extras.putString("collapsible", "top")
        }

        adRequest.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)

        // Posting to the main looper runs the load there even when load is called from another
        // thread, after any tasks already queued.
        Handler(Looper.getMainLooper()).post {
            loadAdView(adRequest)
        }
    }

    override val placementId: String
        get() = configuration.nickname

    /**
     * MibeFen is detached at once, while the view itself is destroyed on the main thread.
     */
    override fun destroy() {
        if (useMibeFen) {
            adView?.let { MibeFen.removeBannerView(it) }
        }
        // Until this posted task runs, getBanner still returns the old view.
        Handler(Looper.getMainLooper()).post {
            destroyAdView()
        }
    }

    override fun getBanner(): View? {
        return adView
    }

    private fun startTrace(): Trace? {
        // Firebase performance traces
        return if (configuration.skipPerformanceTrace) {
            null
        } else {
            val traceName = buildString {
                // For example, nickname home with MibeFen gives BANNER_SUCCESS_home_MIBEFEN.
                append("BANNER_SUCCESS_$placementId")
                if (useMibeFen) append("_MIBEFEN")
            }
            runCatching { FirebasePerformance.startTrace(traceName) }.getOrNull()
        }
    }

    private fun createListener(
        customKeys: Pair<String, String>?,
        listener: BannerListener2,
        startTime: Trace?
    ) = object : AdListener(), OnPaidEventListener {
        // Request time is measured from listener creation, which happens inside load.
        private val requestStarted = Instant.now()

        // Set after the first successful load; later refreshes then report a zero request
        // duration.
        private var loaded = false
        // A changed response id is treated as a new request attempt.
        private var lastResponseId: String? = null
        private val requestUuid = newUuid()

        init {
            adInfo = AdRequestLoadMetadata(
                requestUuid = requestUuid,
                initialized = false,
                success = false,
                errorCause = null,
                shouldRetryRequest = false,
                requestStarted = requestStarted,
                requestDuration = Duration.ZERO,
                requestedNetwork = AdNetwork2.ADMOB,
                fillNetworkAdapter = "",
                customKeys,
                paidAdValue = null,
            )
        }

        // Compares the current response id with the last one seen and stores the new one, so only
        // the first callback for a response gets true. For example, ids null then r1 gives true,
        // and r1 again gives false.
        private fun hasResponseChanged(): Boolean {
            val responseId = currentResponseId()
            return (responseId != lastResponseId).also {
                lastResponseId = responseId
            }
        }

        private fun newUuid() = UUID.randomUUID().toString()

        private fun currentResponseId(): String? = adView?.responseInfo?.responseId

        private fun updateAdInfo(newResponseStarted: Boolean, paidAdValue: AdValue2?) {
            val requestDuration = if (loaded) {
                Duration.ZERO
            } else {
                Duration.between(requestStarted, Instant.now())
            }

            // A null paidAdValue keeps the last stored value, so an impression after a paid event
            // does not erase the revenue. A changed response gets a new request UUID.
            adInfo = adInfo!!.copy(
                initialized = true,
                success = true,
                errorCause = null,
                shouldRetryRequest = false,
                requestDuration = requestDuration,
                fillNetworkAdapter = adView?.loadedAdapterSourceName ?: "unknown",
                requestUuid = if (newResponseStarted) newUuid() else adInfo!!.requestUuid,
                paidAdValue = paidAdValue ?: adInfo!!.paidAdValue
            )
        }

        override fun onAdImpression() {
            updateAdInfo(hasResponseChanged(), null)
            val finalInfo = adInfo!!

            listener.onAdImpression()

            listener.onAdEvent(AdEvent2.IMPRESSION, finalInfo)
        }

        override fun onAdLoaded() {
            // Runs on every load, including refreshes; runCatching swallows any exception from
            // stopping the trace.
            runCatching { startTime?.stop() }
            // Called before loaded is set, so the first load still records its real duration.
            updateAdInfo(hasResponseChanged(), null)
            loaded = true
            val finalInfo = adInfo!!
            listener.onAdLoaded()

            listener.onAdEvent(AdEvent2.LOAD_FINISHED, finalInfo)
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            Timber.v("Admob banner ad ${configuration.nickname} failed to load. Code: ${error.code}. Message: ${error.message}")
            val responseChanged = hasResponseChanged()
            val requestDuration = if (loaded) {
                Duration.ZERO
            } else {
                Duration.between(requestStarted, Instant.now())
            }

            // Failures always report NETWORK_FAILED, clear the adapter name and revenue, and take
            // the retry hint from the AdMob error.
            val finalInfo = adInfo!!.copy(
                initialized = true,
                success = false,
                requestDuration = requestDuration,
                shouldRetryRequest = error.shouldRetryRequest(),
                fillNetworkAdapter = "",
                errorCause = AdFailureReason.NETWORK_FAILED,
                requestUuid = if (responseChanged) newUuid() else adInfo!!.requestUuid,
                paidAdValue = null,
            )
            adInfo = finalInfo

            listener.onAdFailedToLoad(finalInfo.errorCause!!, finalInfo.shouldRetryRequest)

            listener.onAdEvent(AdEvent2.LOAD_FINISHED, finalInfo)
        }

        // An opened ad is reported to the listener as a click.
        override fun onAdOpened() {
            listener.onAdClicked()
        }

        override fun onPaidEvent(value: AdValue) {
            // This local is a flag for a changed response and shadows the requestStarted timestamp
            // field.
            val requestStarted = hasResponseChanged()
            val adValue = value.toDomain()
            updateAdInfo(requestStarted, adValue)
            val finalInfo = adInfo!!

            listener.onPaidEvent(adValue)

            listener.onAdEvent(AdEvent2.PAID, finalInfo)

            // The revenue report uses the SDK's raw micros rather than the converted domain value.
            AdQualityManager.sendMediationRevenue(
                adUnit = configuration.adUnitId,
                adType = ISAdQualityAdType.BANNER,
                revenueMicros = value.valueMicros,
                mediationNetwork = ISAdQualityMediationNetwork.ADMOB
            )
        }
    }

    override fun toString(): String = "AdMobBanner($placementId)"
}
