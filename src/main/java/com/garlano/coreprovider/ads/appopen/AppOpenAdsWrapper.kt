/*
 * Loads and shows one app-open ad from a queue of ad network names, which loadAd fills with the
 * factory's active network. load creates an adapter and requests an ad. Each failure, whether
 * thrown or reported through the listener, advances the queue index until the queue runs out and
 * the state becomes LoadError. The listener sets ReadyAd when an ad loads and Idle when it is
 * dismissed. showAdIfAvailable shows the ad only when the wrapper is enabled, the state is ReadyAd
 * and the ad loaded less than four hours ago. Public methods are synchronized, but listener
 * callbacks are not.
 */
package com.garlano.coreprovider.ads.appopen

import android.app.Activity
import android.app.Application
import com.garlano.coreprovider.ads.appopen.factory.NetworkFactory
import com.garlano.coreprovider.ads.domain.AdEvent2
import com.garlano.coreprovider.ads.domain.AdFailureReason
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.AdValue2
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.consent.AdsConsent
import com.google.firebase.perf.metrics.Trace
import java.util.Date
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Tries the factory's active network (the regular or the fast one), and holds at most one loaded
 * ad.
 */
internal class AppOpenAdsWrapper(
    private val factory: NetworkFactory,
    private val consentModule: AdsConsent,
    private val application: Application,
    private val paidEventListener: AdsPaidEventListener
) {

    /**
     * Normal flow runs Idle, LoadingAd, then ReadyAd or LoadError; a shown ad moves ReadyAd to
     * ShowingAd and back to Idle on dismiss.
     */
    enum class State {
        Idle, LoadingAd, LoadError, ReadyAd, ShowingAd, Destroyed
    }

    private val priorities = mutableListOf<String>()
    /**
     * Index into priorities of the network being tried; -1 means no queue has been built.
     */
    private var currentProvider = -1
    private var appOpen: AppOpenAdProvider? = null
    /**
     * Stays true until the first successful load, so each attempt before then starts a new
     * performance trace.
     */
    private var isFirstRequest: Boolean = true
    private var currentTrace: Trace? = null

    private var state: State = State.Idle
    /**
     * Epoch milliseconds of the last successful load, used by the four-hour expiry check.
     */
    private var loadTime: Long = 0

    private var isEnabled: Boolean = true
    private var parameters: AppOpenRemoteParameters = AppOpenRemoteParameters.DEFAULT

    fun isEnabled(): Boolean = isEnabled

    fun getRemoteParameters(): AppOpenRemoteParameters = parameters

    fun updateRemoteParameters(isEnabled: Boolean, parameters: AppOpenRemoteParameters) {
        this.isEnabled = isEnabled
        this.parameters = parameters
    }

    @Synchronized fun onDestroy() {
        appOpen = null
        state = State.Destroyed
    }

    /**
     * Returns early while a fresh ad is held or a request is in flight; otherwise it rebuilds the
     * queue and starts from its first entry.
     */
    @Synchronized fun loadAd() {
        if (isAdAvailable()) {
            return
        } else if (state == State.LoadingAd) {
            // Returns if ad is already being loaded
            return
        }

        priorities.clear()
        priorities.add(factory.getActiveNetworkName())
        // The list has just received one name, so this always yields index 0.
        currentProvider = if (priorities.isEmpty()) -1 else 0
        load()
    }

    @Synchronized fun isShowing(): Boolean {
        return state == State.ShowingAd
    }

    // Returns true if it was able to show an App Open ad
    @Synchronized fun showAdIfAvailable(activity: Activity): Boolean {
        if (!isEnabled) {
            // This component is disabled, ignore this request
            Timber.d("Component disabled, ignoring show() request")
            return false
        } else if (state != State.ReadyAd) {
            // The ad was not ready, ignore this request
            Timber.d("Ad is not ready, ignoring show() request")
            return false
        } else if (!isAdAvailable()) {
            // The loaded ad is missing or has expired
            Timber.d("Ad not available")
            return false
        }

        // Copies the mutable field into a local so it can be used as non-null.
        val appOpen = appOpen ?: return false

        Timber.d("About to show AppOpen ad for activity=$activity")
        // The state moves to ShowingAd only when the provider reports a successful show; otherwise
        // it stays ReadyAd and a later call can try again.
        return appOpen.show(activity).also { if (it) state = State.ShowingAd }
    }

    private fun isAdAvailable(): Boolean {
        return appOpen?.isAdLoaded() == true && isRequestStillValid(4)
    }

    private fun isRequestStillValid(numHours: Long): Boolean {
        // For example, an ad loaded 3h59m ago gives 14,340,000 ms, which is under 14,400,000 and
        // still valid; at exactly four hours it is rejected.
        val dateDifference = Date().time - this.loadTime
        return dateDifference < TimeUnit.HOURS.toMillis(numHours)
    }

    private fun load() {
        // Any previously held ad is dropped before each attempt, so a failed reload leaves no ad
        // to show.
        appOpen = null
        if (!isEnabled) {
            // This component is disabled, set the state to idle and do not try to load
            this.state = State.Idle
            return
        }

        this.state = State.LoadingAd
        val name = priorities[currentProvider]

        try {
            val network = factory.createAdapter(name)

            if (isFirstRequest) {
                // The trace name carries the network name; the trace is stopped only in
                // onAdLoaded.
                currentTrace = Trace.create("APP_OPEN_FIRST_SUCCESS_$name")
                currentTrace?.start()
            }

            // The listener captures this adapter, so onAdLoaded stores the exact adapter that
            // produced the ad.
            network.load2(application, consentModule.arePersonalizedAdsDisabled(), buildListener(network))
        } catch (e: Throwable) {
            Timber.d("Error loading network $name => $e")
            onLoadError()
        }
    }

    private fun onLoadError() {
        Timber.e("Error loading app open ad")

        // With the single queued network, index 0 becomes 1, which equals the size, so the state
        // becomes LoadError with no retry.
        currentProvider++
        if (currentProvider >= priorities.size) {
            Timber.w("Reached end of app open ads queue")
            state = State.LoadError
        } else {
            load()
        }
    }

    private fun buildListener(network: AppOpenAdProvider): AppOpenListener = object : AppOpenListener {

        override fun onAdLoaded() {
            if (isFirstRequest) {
                isFirstRequest = false
                currentTrace?.stop()
                currentTrace = null
            }

            // A successful load stores this adapter and restarts the four-hour validity window.
            appOpen = network
            loadTime = Date().time
            state = State.ReadyAd
        }

        override fun onAdEvent(event: AdEvent2, metadata: AdRequestLoadMetadata) {}

        override fun onPaidEvent(value: AdValue2) {
            // Revenue reports are forwarded tagged as app-open impressions.
            paidEventListener.onPaidEvent(PaidAdType.APP_OPEN, value)
        }

        // The failure reason and the retry hint are ignored; every failure advances the queue the
        // same way.
        override fun onAdFailedToLoad(reason: AdFailureReason, shouldRetryRequest: Boolean) {
            currentTrace = null
            this@AppOpenAdsWrapper.onLoadError()
        }

        override fun onAdFailedToShow(reason: AdFailureReason?) {
            Timber.e("App open ad failed to show: $reason")
        }

        override fun onAdExpired() {}

        override fun onDismiss() {
            // Set the adapter to null
            // Set the ad to be not showing
            appOpen = null
            // With no ad held and the state Idle, the next loadAd call passes both of its
            // early-return checks and requests a new ad.
            state = State.Idle
        }
    }
}
