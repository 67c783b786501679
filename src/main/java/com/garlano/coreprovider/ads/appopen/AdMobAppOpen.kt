/*
 * Loads and shows one AdMob app-open ad for the configured ad unit and reports each stage to an
 * AppOpenListener. Each load2 call builds a LoadRequest, whose init replaces adState with a fresh
 * record keyed by a random UUID. That request's load, show and paid callbacks then replace adState
 * with updated copies and pass them to the listener. loadedAd and isShowing are shared between the
 * outer class and those callbacks: a successful load sets loadedAd, show() needs it, and dismissal
 * clears it so the next load2 can run.
 */
package com.garlano.coreprovider.ads.appopen

import android.app.Activity
import android.app.Application
import androidx.core.os.bundleOf
import com.garlano.coreprovider.ads.domain.AdEvent2
import com.garlano.coreprovider.ads.domain.AdFailureReason
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.levelplay.AdQualityManager
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.loadedAdapterSourceName
import com.google.android.gms.ads.shouldRetryRequest
import com.google.android.gms.ads.toDomain
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork
import java.time.Duration
import java.time.Instant
import java.util.UUID
import timber.log.Timber

internal class AdMobAppOpen(val configuration: SimpleAdsConfiguration) :
    AppOpenAdProvider {

    /**
     * Set only by a successful load; cleared on load failure, on dismissal and by destroy(). Its
     * presence is what isAdLoaded() reports.
     */
    private var loadedAd: AppOpenAd? = null
    private var isShowing = false
    /**
     * Metadata of the latest request, readable from outside and always replaced with a copy rather
     * than changed in place.
     */
    var adState: AdRequestLoadMetadata? = null
        private set

    override fun load2(
        application: Application,
        nonPersonalizedAds: Boolean?,
        listener: AppOpenListener
    ) {
        // A loaded ad that hasn't been shown blocks a new request until it is dismissed or
        // destroy() is called.
        if (isAdLoaded()) return

        Timber.i("Loading app open ad")
        // Building the LoadRequest resets adState before the SDK call, so the new request's
        // metadata is already in place when callbacks arrive.
        val loadRequest = LoadRequest(listener)
        AppOpenAd.load(
            application,
            configuration.adUnitId,
            createAdRequest(nonPersonalizedAds),
            loadRequest.loadCallback,
        )
    }

    override fun destroy() {
        // adState is left as it is, so the last request's metadata can still be read after this.
        loadedAd = null
        isShowing = false
    }

    fun createAdRequest(nonPersonalizedAds: Boolean?): AdRequest {
        return AdRequest.Builder().apply {
            // Only an explicit true adds the non-personalized flag; null and false both send a
            // default request.
            if (nonPersonalizedAds == true) {
                addNetworkExtrasBundle(AdMobAdapter::class.java, bundleOf("npa" to "1"))
            }
        }.build()
    }

    override fun isAdLoaded() = loadedAd != null

    override fun show(activity: Activity): Boolean {
        if (isShowing) {
            Timber.i("App open ad is already showing")
            return false
        }
        if (!isAdLoaded()) {
            Timber.i("App open ad is null")
            return false
        }
        Timber.i("App open ad shows")
        // isShowing becomes true only when the SDK calls onAdShowedFullScreenContent.
        loadedAd!!.show(activity)
        return true
    }

    override fun toString(): String = "AdMobAppOpen(nickname=${configuration.nickname})"

    /**
     * One instance is made per load2 call, and its callbacks write to the outer class's loadedAd,
     * isShowing and adState.
     */
    inner class LoadRequest(private val listener: AppOpenListener) {
        private var lastResponseId: String? = null
        private val requestId = UUID.randomUUID().toString()
        private val requestStarted: Instant = Instant.now()

        init {
            adState = AdRequestLoadMetadata(
                requestUuid = requestId,
                initialized = false,
                success = false,
                errorCause = null,
                shouldRetryRequest = false,
                requestStarted = requestStarted,
                requestDuration = Duration.ZERO,
                requestedNetwork = AdNetwork2.ADMOB,
                fillNetworkAdapter = "",
                admobKvpFloorParameters = null,
                paidAdValue = null,
            )
        }

        inner class FullScreenCallback : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Clearing the ad makes isAdLoaded() false, which lets the next load2 start a
                // request.
                loadedAd = null
                isShowing = false
                listener.onDismiss()
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                val adState = adState!!
                // Passes the stored errorCause, which the successful load path has already set to
                // null.
                listener.onAdFailedToShow(adState.errorCause)
            }

            override fun onAdShowedFullScreenContent() {
                isShowing = true
                val adState = adState!!
                listener.onAdExpired()
                listener.onAdEvent(AdEvent2.IMPRESSION, adState)
            }
        }

        /**
         * isResponseChanged is called here only to record the current response id; its result is
         * not used.
         */
        val paidEventListener = OnPaidEventListener { adValue ->
            isResponseChanged()

            val state = adState!!.copy(
                paidAdValue = adValue.toDomain(),
            )
            adState = state

            listener.onPaidEvent(adValue.toDomain())
            listener.onAdEvent(
                AdEvent2.PAID,
                state,
            )

            // report to adquality
            AdQualityManager.sendMediationRevenue(
                configuration.adUnitId,
                ISAdQualityAdType.UNKNOWN,
                adValue.valueMicros,
                ISAdQualityMediationNetwork.ADMOB,
            )
        }

        val fullScreenCallback: FullScreenContentCallback = FullScreenCallback()

        @Suppress("DEPRECATION")
        val loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Timber.i("App open ad failed to load: %s", loadAdError.message)
                // With loadedAd now null, the following isResponseChanged sets lastResponseId to
                // null.
                loadedAd = null

                isResponseChanged()

                // Every load failure is recorded as NETWORK_FAILED, and the retry flag comes from
                // the SDK error.
                val state = adState!!.copy(
                    initialized = true,
                    success = false,
                    errorCause = AdFailureReason.NETWORK_FAILED,
                    shouldRetryRequest = loadAdError.shouldRetryRequest(),
                    requestDuration = Duration.between(requestStarted, Instant.now()),
                    fillNetworkAdapter = "",
                    paidAdValue = null,
                )
                adState = state

                listener.onAdFailedToLoad(state.errorCause!!, state.shouldRetryRequest)
                listener.onAdEvent(AdEvent2.LOAD_FINISHED, state)
            }

            override fun onAdLoaded(ad: AppOpenAd) {
                ad.onPaidEventListener = paidEventListener

                // loadedAd must be set before isResponseChanged so that the new ad's response id
                // is the one compared. For example, on a first load lastResponseId is null and the
                // ad's id is "r1", so the result is true and any cached paid value is dropped; if
                // the id were unchanged, the previous paid value would be kept.
                loadedAd = ad
                val isResponseChanged = isResponseChanged()
                val previous = adState!!
                val state = previous.copy(
                    initialized = true,
                    success = true,
                    errorCause = null,
                    shouldRetryRequest = false,
                    requestDuration = Duration.between(requestStarted, Instant.now()),
                    fillNetworkAdapter = ad.loadedAdapterSourceName ?: "unknown",

                    // Clear paid cache
                    paidAdValue = if (isResponseChanged) null else previous.paidAdValue,
                )
                adState = state
                // Attached before listener.onAdLoaded, so a show started from inside that callback
                // still gets the impression and dismissal callbacks.
                ad.fullScreenContentCallback = fullScreenCallback
                listener.onAdLoaded()
                listener.onAdEvent(AdEvent2.LOAD_FINISHED, state)
            }
        }

        private fun currentResponseId() = loadedAd?.responseInfo?.responseId

        /**
         * Each call stores the id it reads, so a second call with no change returns false; null
         * followed by null also counts as unchanged.
         */
        private fun isResponseChanged(): Boolean {
            val current = currentResponseId()
            val changed = current != lastResponseId
            lastResponseId = current
            return changed
        }
    }
}
