/*
 * Keeps one interstitial ad per activity lifecycle. It loads through a waterfall of networks in
 * the order the factory supplies, retries after timeouts or failed passes, and decides when a show
 * request may display the ad. The class is its own InterstitialListener, so load results come back
 * through onLoadSuccess, onLoadError and onDismiss, which change the shared loadingState,
 * interstitial and networksIndex. showInterstitial checks the click and time rules from
 * dynamicParameters; if the ad is still loading, it stores the origin so onLoadSuccess can show
 * the ad once it arrives.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import kotlin.math.max
import timber.log.Timber

@Suppress("TooManyFunctions")
class InterstitialWrapper(
    private val factory: InterstitialFactory,
    private val dynamicParameters: InterstitialDynamicParameters,
    private val consentModule: AdsConsent,
    private val adPreferences: AdPreferencesUseCase,
    private val paidEventListener: AdsPaidEventListener,
    private val interstitialEvents: InterstitialEvents,
) : InterstitialListener {

    companion object {
        const val RETRY_TIME_MS = 86400000L
        /**
         * Wait of 10 seconds before restartWaterfallWithDelay retries a waterfall in which every
         * network failed.
         */
        const val RESTART_DELAY_MS = 10000L
    }

    /**
     * Loaded keeps the time of success so that fetchInterstitial can drop an ad that is one hour
     * old or older.
     */
    sealed interface LoadingState {
        object NotLoaded : LoadingState
        object Loading : LoadingState
        data class Loaded(val successTimestamp: Long) : LoadingState
        object LoadError : LoadingState
    }

    private var activity: Activity? = null
    private var isRunning = false
    private var interstitial: InterstitialBase? = null
    /**
     * This is a copy of factory.currentNetworksOrder taken at each waterfall restart, and
     * networksIndex points at the network being tried.
     */
    private val networksLoadingOrder = mutableListOf<String>()
    private var networksIndex = 0
    /**
     * Both handlers run on the calling thread's looper, and the !! throws if that thread has no
     * looper.
     */
    private val timeoutHandler = Handler(Looper.myLooper()!!)
    private val restartHandler = Handler(Looper.myLooper()!!)
    private var loadingState: LoadingState = LoadingState.NotLoaded
    /**
     * A show request waiting for a load to finish; None means no request is pending.
     */
    private var nextInterstitialOrigin = InterstitialBase.Origin.None
    /**
     * While true, the click and time rules are skipped; only a successful show clears it and only
     * onDestroy sets it again.
     */
    private var isFirstInterstitial = true
    private var checkTwoMinutesCap = false

    @Synchronized
    fun onCreate() {
        isRunning = false
    }

    @Synchronized
    fun canLoadInterstitials(): Boolean {
        return reachedActivationForFirstInterstitial(System.currentTimeMillis())
    }

    @Synchronized
    fun onStart(activity: Activity) {
        this.activity = activity
        this.isRunning = true
        this.checkTwoMinutesCap = false

        if (!canLoadInterstitials()) {
            Timber.d("Ignoring preload request. User hasn't reached condition \"time to first interstitial\"")
            return
        }

        interstitialEvents.onLoadStart()
        fetchInterstitial(false)
        startTimeoutTimer()
    }

    @Synchronized
    fun onStop() {
        resetState()
        timeoutHandler.removeCallbacksAndMessages(null)
        restartHandler.removeCallbacksAndMessages(null)
        isRunning = false
        checkTwoMinutesCap = false
    }

    @Synchronized
    fun onDestroy() {
        destroyInterstitial()
        resetState()
        timeoutHandler.removeCallbacksAndMessages(null)
        restartHandler.removeCallbacksAndMessages(null)
        isRunning = false
        isFirstInterstitial = true
    }

    /**
     * A missing first launch (-1) or one later than now counts as reached. For example, with a
     * 120000 ms threshold, a launch at 1000000 and now 1100000, only 100000 ms have passed, so it
     * returns false.
     */
    private fun reachedActivationForFirstInterstitial(currentTime: Long): Boolean {
        val time = adPreferences.firstLaunchTimestamp

        return when {
            time == -1L -> true

            time > currentTime -> true

            currentTime - time >= dynamicParameters.getTimeToFirstInterstitialMillis() -> true

            else -> false
        }
    }

    /**
     * When not forced, a fresh Loaded ad or a running load is kept. Otherwise the ad is destroyed,
     * the index and pending origin are reset, the order is copied again and loading starts at the
     * first network.
     */
    private fun fetchInterstitial(forceCheckWaterfall: Boolean) {
        val state = loadingState
        val time = System.currentTimeMillis()

        // Check if we can keep the interstitial
        if (!forceCheckWaterfall && interstitial != null) {
            when (state) {
                is LoadingState.Loaded -> if (!checkIsStale(time, state)) return
                LoadingState.Loading -> return
                LoadingState.LoadError -> {}
                LoadingState.NotLoaded -> {}
            }
        }

        destroyInterstitial()
        resetState()

        networksLoadingOrder.clear()
        networksLoadingOrder.addAll(factory.currentNetworksOrder)

        // A pending delayed restart is cancelled so it cannot start a second waterfall over this
        // one.
        restartHandler.removeCallbacksAndMessages(null)
        load()
    }

    // A loaded interstitial is considered stale after one hour
    private fun checkIsStale(currentTime: Long, state: LoadingState.Loaded): Boolean {
        val time = state.successTimestamp
        return currentTime - time >= 3600000L
    }

    /**
     * While running, the timer posts itself again each time it fires, so it acts as a repeating
     * watchdog. On each firing without a Loaded ad it forces a restart from the first network.
     * onLoadError calls it before each next network to reset the countdown.
     */
    private fun startTimeoutTimer() {
        val timeout = dynamicParameters.testWaterfallTimeoutMillis()
        timeoutHandler.removeCallbacksAndMessages(null)
        timeoutHandler.postDelayed({
            if (isRunning) {
                if (loadingState !is LoadingState.Loaded) {
                    fetchInterstitial(true)
                    Timber.e("Interstitial took to long to load (app TIMEOUT). Retrying...")
                }

                startTimeoutTimer()
            }
        }, timeout)
    }

    private fun restartWaterfallWithDelay() {
        restartHandler.removeCallbacksAndMessages(null)
        restartHandler.postDelayed({
            if (isRunning) {
                fetchInterstitial(true)
            }
        }, RESTART_DELAY_MS)
    }

    /**
     * The count is kept in adPreferences, not in this object, and only a successful show sets it
     * back to zero.
     */
    private fun incrementAndGetClickCount(): Int {
        val clicks = adPreferences.zappingClickCount + 1
        adPreferences.zappingClickCount = clicks

        return clicks
    }

    private fun resetClickCount() {
        adPreferences.zappingClickCount = 0
    }

    @Synchronized
    fun showInterstitial() {
        this.activity ?: return

        if (!isRunning) return

        val now = System.currentTimeMillis()

        if (!reachedActivationForFirstInterstitial(now)) {
            Timber.d("Can't show interstitial (first minutes condition)")
            return
        }

        val interstitial = interstitial

        // Without an ad object, a load starts only from NotLoaded, and the request is not counted
        // as a click.
        if (interstitial == null) {
            if (loadingState == LoadingState.NotLoaded) {
                fetchInterstitial(false)
            }
            return
        }

        // Every request that reaches this point counts as a click, even if no ad is shown.
        val clicks = incrementAndGetClickCount()
        val lastInter = adPreferences.timestampForLastInterstitialDismissed
        checkTwoMinutesCap = false

        // For example, with 5 clicks needed, a 60000 ms gap, 3 clicks and 90 s since the last
        // dismissal: AND gives false, OR gives true, clicksLeft is 2 and secondsLeft is max(0,
        // -30000)/1000 = 0.
        val atLeastNClicksCond = clicks >= dynamicParameters.getClicksNeededForZappingInterstitial()
        val wentMoreTimeThanCondCond = now - lastInter >=
            dynamicParameters.getFixedTimeBetweenInterstitialsMillis()

        val clicksLeft = max(
            0,
            dynamicParameters.getClicksNeededForZappingInterstitial() - clicks,
        )
        val secondsLeft = max(
            0L,
            (dynamicParameters.getFixedTimeBetweenInterstitialsMillis() - (now - lastInter)),
        ) / 1000

        Timber.d("Next interstitial isFirst=$isFirstInterstitial")
        Timber.d("Next interstitial at: $clicksLeft clicks left ${getClicksAndTimeOperator()} $secondsLeft seconds left")

        if (
            when (dynamicParameters.getClicksAndTimeCombination()) {
                InterstitialsCombinationRule.AND -> atLeastNClicksCond && wentMoreTimeThanCondCond
                InterstitialsCombinationRule.OR -> atLeastNClicksCond || wentMoreTimeThanCondCond
            } || isFirstInterstitial
        ) {
            // Zapping wins whenever the click rule holds. A first interstitial that meets neither
            // rule is labeled Timer.
            val origin = if (atLeastNClicksCond) {
                InterstitialBase.Origin.Zapping
            } else {
                InterstitialBase.Origin.Timer
            }

            val state = loadingState

            when (state) {
                is LoadingState.NotLoaded -> {
                    nextInterstitialOrigin = InterstitialBase.Origin.None
                    interstitialEvents.onShowFailed()
                }

                // onLoadSuccess shows the ad for this origin, or onLoadError reports a failure if
                // the whole pass fails.
                LoadingState.Loading -> {
                    nextInterstitialOrigin = origin
                }

                is LoadingState.Loaded -> {
                    nextInterstitialOrigin = InterstitialBase.Origin.None
                    interstitial.origin = origin
                    show(interstitial)
                }

                LoadingState.LoadError -> {
                    nextInterstitialOrigin = InterstitialBase.Origin.None
                    interstitialEvents.onShowFailed()
                }
            }
        }
    }

    private fun resetState() {
        networksIndex = 0
        nextInterstitialOrigin = InterstitialBase.Origin.None
    }

    /**
     * Tries the network at networksIndex. A Loaded ad is never replaced here. Any exception,
     * including the !! on a null factory result, is handled as a failure of that network.
     */
    private fun load() {
        val activity = activity ?: return

        if (networksLoadingOrder.isEmpty()) return

        val state = loadingState
        if (state is LoadingState.Loaded) return

        destroyInterstitial()
        loadingState = LoadingState.Loading

        val network = networksLoadingOrder[networksIndex]

        try {
            Timber.d("Loading interstitial for \"$network\"")
            val base = factory.createInterstitial(network)
            interstitial = base
            base!!.load(
                activity,
                consentModule.arePersonalizedAdsDisabled(),
                this,
                paidEventListener,
            )
        } catch (e: Exception) {
            Timber.e(e, "Error when loading interstitial for \"$network\"")
            onLoadError()
        }
    }

    override fun onLoadError() {
        // Callbacks are ignored unless a load is in progress, so results that arrive after
        // destroyInterstitial or a Loaded state change nothing.
        if (activity == null || networksLoadingOrder.isEmpty() ||
            loadingState != LoadingState.Loading
        ) {
            return
        }

        // For example, with 3 networks a failure at index 2 gives (3).mod(3) = 0, which ends the
        // pass with LoadError and a delayed restart; an earlier index moves on to the next
        // network.
        networksIndex = (networksIndex + 1).mod(networksLoadingOrder.size)

        if (networksIndex == 0) {
            if (nextInterstitialOrigin != InterstitialBase.Origin.None) {
                interstitialEvents.onShowFailed()
            }

            loadingState = LoadingState.LoadError

            restartWaterfallWithDelay()
        } else {
            startTimeoutTimer()
            load()
        }
    }

    override fun onLoadSuccess() {
        activity ?: return
        if (networksLoadingOrder.isEmpty()) return

        val interstitial = interstitial ?: return

        val now = System.currentTimeMillis()
        // The success time saved here is what checkIsStale compares against.
        loadingState = LoadingState.Loaded(now)

        val network = networksLoadingOrder[networksIndex]
        Timber.d("Interstitial for \"$network\" loaded")

        // A stored request is shown at once; if the wrapper has stopped meanwhile, the failure is
        // reported instead.
        if (nextInterstitialOrigin != InterstitialBase.Origin.None) {
            if (!isRunning) {
                interstitialEvents.onShowFailed()
                return
            }
            interstitial.origin = nextInterstitialOrigin
            show(interstitial)
            nextInterstitialOrigin = InterstitialBase.Origin.None
        }
    }

    override fun onDismiss() {
        val now = System.currentTimeMillis()
        // This time feeds the time rule in showInterstitial, and the forced fetch preloads the
        // next ad right away.
        adPreferences.timestampForLastInterstitialDismissed = now
        checkTwoMinutesCap = true

        fetchInterstitial(true)
    }

    private fun show(interstitial: InterstitialBase) {
        val activity = activity ?: return

        if (!isRunning) return

        // A successful show clears the first-interstitial flag and the click count, and posts
        // onDisplayed to the main looper; a refused show forces a new waterfall.
        if (interstitial.show(activity)) {
            isFirstInterstitial = false
            resetClickCount()

            Timber.d("Showing interstitial for origin ${interstitial.origin}!")
            Handler(Looper.getMainLooper()).post {
                interstitialEvents.onDisplayed()
            }
        } else {
            fetchInterstitial(true)
        }
    }

    private fun destroyInterstitial() {
        interstitial?.destroy()
        interstitial = null
        // Setting NotLoaded here makes onLoadError ignore any late callback from the destroyed ad.
        loadingState = LoadingState.NotLoaded
    }

    /**
     * Gives the label for the combination rule in the log lines.
     */
    private fun getClicksAndTimeOperator() =
        when (dynamicParameters.getClicksAndTimeCombination()) {
            InterstitialsCombinationRule.AND -> "AND"
            InterstitialsCombinationRule.OR -> "OR"
        }

    private fun printInterstitialRules(now: Long) {
        val n = dynamicParameters.getClicksNeededForZappingInterstitial()
        val t = dynamicParameters.getFixedTimeBetweenInterstitialsMillis()

        val clicks = adPreferences.zappingClickCount
        val lastInter = adPreferences.timestampForLastInterstitialDismissed

        val clicksLeft = max(0, n - clicks)
        val secondsLeft = max(0L, t - (now - lastInter)) / 1000

        Timber.d("Next interstitial isFirst=$isFirstInterstitial")
        Timber.d("Next interstitial at: $clicksLeft clicks left ${getClicksAndTimeOperator()} $secondsLeft seconds left")
    }
}
