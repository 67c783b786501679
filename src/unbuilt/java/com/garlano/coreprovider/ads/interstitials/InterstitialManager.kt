/*
 * Coordinates a set of interstitial ad loaders. It builds one RequestInfo per configured ad unit,
 * loads them in parallel, retries failures on a Handler, and decides when to show an ad and which
 * one. Showing is gated by a show counter and a last-shown timestamp kept in AdsPreferences,
 * combined by the configured CombineMode. Per-unit and all-units frequency caps stored in the same
 * preferences block loading. Lifecycle calls set isActive and currentActivity, which the load and
 * show paths check. Load callbacks feed onLoadSucceeded and onLoadFailed, which complete a show
 * parked in pendingShowReason.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.garlano.coreprovider.ads.domain.AdEvent2
import com.garlano.coreprovider.ads.domain.AdFailureReason
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.AdType2
import com.garlano.coreprovider.ads.domain.AdValue2
import com.garlano.coreprovider.ads.domain.FrequencyCapPrefsCounter
import com.garlano.coreprovider.ads.domain.RemoteFrequencyCap
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.listeners.AdListener2
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdsPreferences
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * priorityEnabled chooses between preferring the first configured loader and simply taking the
 * highest-priority loaded one. resetOnStart makes isShowing reset the counters.
 * canLoadAndShowInterstitials is the consent gate checked before loading and showing.
 */
class InterstitialManager(
    private val priorityEnabled: Boolean,
    private val resetOnStart: Boolean,
    private val factory: InterstitialFactory,
    private val dynamicParameters: InterstitialConfig,
    private val adsConsent: AdsConsent,
    private val adPreferences: AdsPreferences,
    private val listener: AdListener2,
    private val canLoadAndShowInterstitials: () -> Boolean,
) : InterstitialController {
    private val lock = Any()
    private var currentActivity: Activity? = null
    private var loaders: List<RequestInfo>

    /**
     * Retries run on the Looper of the constructing thread. Looper.myLooper()!! throws if that
     * thread has no Looper, so the manager must be built on a Looper thread.
     */
    private val handler = Handler(Looper.myLooper()!!)

    /**
     * Starts true, so the first eligible showInterstitial can show without the count or timer
     * condition. It is cleared after a successful show or by isShowing when resetOnStart is set,
     * and set true again only in onDestroy.
     */
    private var readyToShow: Boolean = true

    /**
     * Set by showAd and cleared by onCreate, onStop and onDestroy. tryLoad, showLoader and
     * showInterstitial do nothing while it is false.
     */
    private var isActive: Boolean = false
    private var dismissed = false

    /**
     * Reason of a show requested while no suitable ad was ready. A later load success or failure
     * completes it, and None means nothing is waiting.
     */
    var pendingShowReason: ShowReason = ShowReason.None

    init {
        // The stored show counter restarts at zero each time a manager is created.
        resetShowCount()
        loaders = buildLoaders()
    }

    /**
     * Priority comes from the ad unit's position in the factory's ranked cached list: index 0
     * gives 100, index 2 gives 98, and a nickname absent from that list gives null. A
     * null-priority loader is never loaded by tryLoad and never picked by getBestLoader.
     */
    private fun buildLoaders(): List<RequestInfo> {
        val ads = factory.configurations
        val bestAdUnits = factory.cachedInterstitials
        return ads.map { interstitial ->
            // Ad units found in the ranked list get a priority, earlier entries rank higher
            val priority = bestAdUnits.indexOf(interstitial.nickname).takeIf { it != -1 }?.let { 100 - it }
            RequestInfo(
                interstitial.adUnitId,
                interstitial.nickname,
                priority
            )
        }
    }

    @Synchronized
    override fun onCreate() {
        isActive = false
    }

    @Synchronized
    override fun onDestroy() {
        // Unlike onStop, this also resets every loader and re-arms readyToShow, so the next
        // session starts with no cached ads and may show at once.
        resetLoaders()
        handler.removeCallbacksAndMessages(null)
        pendingShowReason = ShowReason.None
        isActive = false
        readyToShow = true
    }

    @Synchronized
    override fun onStop() {
        // Removing all handler messages cancels every scheduled retry. isActive false then stops
        // loads and shows until showAd runs again.
        handler.removeCallbacksAndMessages(null)
        pendingShowReason = ShowReason.None
        isActive = false
        dismissed = false
    }

    @Synchronized
    override fun isLoaded(): Boolean {
        // Reports only the consent gate, not whether any loader holds an ad.
        return canLoadAndShowInterstitials()
    }

    @Synchronized
    override fun loadAd() {
        // Only when RequestInfo.hasChanged reports a difference are the old loaders reset, after
        // the lock is released. A non-forced load then starts only while the session is active and
        // has an activity.
        val oldLoaders: List<RequestInfo>
        var changed = false

        synchronized(lock) {
            oldLoaders = loaders
            val newLoaders = buildLoaders()

            if (RequestInfo.hasChanged(oldLoaders, newLoaders)) {
                loaders = newLoaders
                changed = true
            }
        }

        if (changed) {
            for (l in oldLoaders) {
                l.reset()
            }
            if (isActive && currentActivity != null) {
                loadAll(false)
            }
        }
    }

    override fun isShowing() {
        // Clears readyToShow so the next show must meet the count or timer condition again, and
        // resets the stored counters.
        if (resetOnStart) {
            Timber.v("Resetting circulation.")
            readyToShow = false
            adPreferences.resetCounters(priorityZapping = true)
        }
    }

    @Synchronized
    override fun showAd(activity: Activity) {
        // The session is marked active before the consent check, so it stays active even when
        // loading is skipped here.
        currentActivity = activity
        isActive = true

        dismissed = false
        pendingShowReason = ShowReason.None

        if (!isLoaded()) {
            Timber.v("Not loading. Cannot load ads due to consent not given.")
            return
        }

        // Non-forced, so loaders loaded within the last hour or still loading are left alone.
        loadAll(false)
    }

    private fun getFirstLoader(): RequestInfo {
        // Requires at least one loader, because first() throws NoSuchElementException on an empty
        // list.
        return loaders.first()
    }

    private fun getBestLoader(): RequestInfo? {
        // Picks the highest priority among loaded loaders that have one. For example, loaded
        // priorities 100 and 98 give the 100 loader, and no loaded candidate gives null.
        return loaders.filter { loader ->
            loader.isLoaded && loader.priority != null
        }.maxByOrNull { it.priority!! }
    }

    private fun clearExpiredCaps() {
        // Runs before each loadAll so that stale caps stop blocking loads.
        val caps = dynamicParameters.configurations
        val hasCapAll = caps.any { it.isCapAllAdUnits() }
        val currentLoaders = loaders

        val now = System.currentTimeMillis()

        val allCap = adPreferences.getFreqCap(AD_TYPE_INTERSTITIAL, CAP_ALL_AD_UNITS)
        // The all-units cap is dropped when no cap-all config exists or when its window has
        // expired.
        if (!hasCapAll || (allCap != null && allCap.isExpiredAt(now))) {
            adPreferences.clearFreqCap(AD_TYPE_INTERSTITIAL, CAP_ALL_AD_UNITS)
        }

        for (loader in currentLoaders) {
            val cap = adPreferences.getFreqCap(AD_TYPE_INTERSTITIAL, loader.networkNickname) ?: continue
            if (cap.isExpiredAt(now)) {
                adPreferences.clearFreqCap(AD_TYPE_INTERSTITIAL, loader.networkNickname)
                continue
            }

            // A running per-unit cap survives only while a config for the loader's adUnit exists.
            // The config is matched by adUnit, but the stored counter is keyed by networkNickname.
            val configExists = caps.any { it.adUnit == loader.adUnit }

            if (configExists) {
                continue
            }

            adPreferences.clearFreqCap(AD_TYPE_INTERSTITIAL, loader.networkNickname)
        }
    }

    private fun resolveCap(cap: FrequencyCapPrefsCounter?, config: RemoteFrequencyCap): FrequencyCapPrefsCounter? {
        // An unexpired stored counter is continued; otherwise a new one is started from the
        // config, which may be null. The result carries one more impression, and null makes the
        // caller clear the stored cap.
        val now = System.currentTimeMillis()
        val validCap = cap?.takeIf { !it.isExpiredAt(nowMs = now) }
            ?: FrequencyCapPrefsCounter.fromConfig(config, now)
        return validCap?.incrementImpressions()
    }

    /**
     * Called on each impression. A missing config clears its stored counter, an enabled config
     * counts the impression, and a disabled config leaves its counter untouched.
     */
    private fun updateFrequencyCaps(loader: RequestInfo) {
        val caps = dynamicParameters.configurations
        val allCapConfig = caps.firstOrNull { it.isCapAllAdUnits() }
        val netCapConfig = caps.firstOrNull { it.adUnit == loader.adUnit }

        if (allCapConfig == null) {
            adPreferences.clearFreqCap(AD_TYPE_INTERSTITIAL, CAP_ALL_AD_UNITS)
        }

        if (netCapConfig == null) {
            adPreferences.clearFreqCap(AD_TYPE_INTERSTITIAL, loader.networkNickname)
        }

        if (allCapConfig != null && allCapConfig.isEnabled()) {
            val prevCap = adPreferences.getFreqCap(AD_TYPE_INTERSTITIAL, CAP_ALL_AD_UNITS)
            val updatedCap = resolveCap(cap = prevCap, config = allCapConfig)
            if (updatedCap == null) {
                adPreferences.clearFreqCap(AD_TYPE_INTERSTITIAL, CAP_ALL_AD_UNITS)
            } else {
                adPreferences.saveFreqCap(AD_TYPE_INTERSTITIAL, CAP_ALL_AD_UNITS, updatedCap)
            }
        }

        if (netCapConfig != null && netCapConfig.isEnabled()) {
            val prevCap = adPreferences.getFreqCap(AD_TYPE_INTERSTITIAL, loader.networkNickname)
            val updatedCap = resolveCap(cap = prevCap, config = netCapConfig)
            if (updatedCap == null) {
                adPreferences.clearFreqCap(AD_TYPE_INTERSTITIAL, loader.networkNickname)
            } else {
                adPreferences.saveFreqCap(AD_TYPE_INTERSTITIAL, loader.networkNickname, updatedCap)
            }
        }
    }

    @Synchronized
    override fun showInterstitial() {
        // Does nothing without an activity, an active session or consent.
        currentActivity ?: return

        if (!isActive) {
            return
        }

        val now = System.currentTimeMillis()

        if (!canLoadAndShowInterstitials()) {
            Timber.v("Cannot load ads due to consent not given.")
            return
        }

        // While any loader still lacks an ad, a show request only force-reloads all loaders and is
        // not counted.
        val canSuggestZapping =
            loaders.any { it.isNotLoaded }
        if (canSuggestZapping) {
            loadAll(true)
            return
        }

        // The counter rises once per request that passes the checks above, and a successful show
        // resets it to zero.
        val showsCount = incrementShowCount()
        val lastShown = adPreferences.getLastShownTime()
        dismissed = false

        // Example with priority 3 in OR mode: the third counted request has showsCount 3 and is
        // ready. In AND mode, at least timeoutMillis must also have passed since the last
        // dismissal. A stored -1 (no show yet) never satisfies the timer.
        val reachedLimit = showsCount >= dynamicParameters.priority
        val timeout = dynamicParameters.timeoutMillis
        val timeoutReached =
            lastShown != -1L && ((now - lastShown) >= timeout)

        logFrequencyState(nowMs = now)

        val zappingReady = when (dynamicParameters.placement) {
            CombineMode.OR -> reachedLimit || timeoutReached
            CombineMode.AND -> reachedLimit && timeoutReached
        }
        // readyToShow lets a request through even when the combined condition is false.
        if (!zappingReady && !readyToShow) {
            return
        }

        // The reason is Zapping whenever the count limit is hit and Timer otherwise, including
        // shows let through by readyToShow.
        val reason = if (reachedLimit) ShowReason.Zapping else ShowReason.Timer

        val first = getFirstLoader()
        val best = getBestLoader()

        // Priority mode waits while the first loader is loading. It falls back to the best loaded
        // loader only when the first is neither loaded nor loading.
        if (priorityEnabled) {
            when {
                first.isLoaded -> {
                    pendingShowReason = ShowReason.None
                    showLoader(first, reason)
                }

                first.isLoading -> {
                    pendingShowReason = reason
                }

                best != null -> {
                    pendingShowReason = ShowReason.None
                    showLoader(best, reason)
                }

                else -> {
                    pendingShowReason = ShowReason.None
                    listener.onAdFailedToShow(AdType2.INTERSTITIAL)
                }
            }
        } else {
            // Without priority, the best loaded ad shows at once. Otherwise, if any loader is
            // still loading, the request is parked and the first loader to succeed serves it.
            when {
                best != null -> {
                    pendingShowReason = ShowReason.None
                    showLoader(best, reason)
                }

                hasReadyLoader() -> {
                    pendingShowReason = reason
                }

                else -> {
                    pendingShowReason = ShowReason.None
                    listener.onAdFailedToShow(AdType2.INTERSTITIAL)
                }
            }
        }
    }

    /**
     * Returns the name of the mode combining the show-count and timer conditions.
     */
    private fun getRelationName(): String = when (dynamicParameters.placement) {
        CombineMode.AND -> "AND"
        CombineMode.OR -> "OR"
    }

    /**
     * Logs current zapping state.
     */
    private fun logFrequencyState(nowMs: Long) {
        val priority = dynamicParameters.priority
        val timeout = dynamicParameters.timeoutMillis

        val shownCount = adPreferences.getShowCount()
        // Example: priority 5 with 2 recorded shows logs 3 remaining, never less than zero.
        val remaining = (priority - shownCount).coerceAtLeast(0)

        val lastShown = adPreferences.getLastShownTime()
        // Example: a timeout of 60000 ms and a last show 45 s ago give about 15 s left. With no
        // recorded show it logs 0.
        val awaitSeconds = if (lastShown != -1L) {
            ((timeout - (nowMs - lastShown)).coerceAtLeast(0)) / 1000
        } else {
            0
        }

        if (readyToShow) {
            Timber.v("Ready to show (Remaining shows: $remaining)")
        } else {
            val relation = getRelationName()
            Timber.v("Waiting to close relation ($relation) (Time left: ~${awaitSeconds}s)")
        }
    }

    private fun hasReadyLoader(): Boolean {
        // True when any loader is still loading, so a parked show may yet be served by a later
        // load.
        return loaders.any { it.isLoading }
    }

    private fun isAtLeastOneHour(now: Long, successTime: Long): Boolean {
        // Non-forced loadIfNeeded reloads older ads. For example, an ad loaded 59 minutes ago is
        // kept, and one loaded 60 minutes ago is reloaded.
        val oneHourMs = TimeUnit.HOURS.toMillis(1)
        return (now - successTime) >= oneHourMs
    }

    private fun showOrFallback(loader: RequestInfo, reason: ShowReason) {
        // Serves a parked show; if the session has ended meanwhile, the listener gets a show
        // failure instead.
        if (!isActive) {
            listener.onAdFailedToShow(AdType2.INTERSTITIAL)
            return
        }
        showLoader(loader, reason)
        pendingShowReason = ShowReason.None
    }

    private fun showLoader(loader: RequestInfo, reason: ShowReason) {
        if (!isActive) return
        val activity = currentActivity ?: return

        // When show returns false, readyToShow and the counter stay unchanged and that loader is
        // force-reloaded.
        val ok = loader.interstitial!!.show(activity)
        if (ok) {
            // After a successful show, the next one needs the configured count or timer again.
            readyToShow = false
            resetShowCount()
            Timber.v("Showing Interstitial (${loader.networkNickname}) p=${loader.priority} reason=${reason}.")
        } else {
            loadIfNeeded(true, loader)
        }
    }

    private fun incrementShowCount(): Int {
        // Read-modify-write of the stored counter. Its only caller is the synchronized
        // showInterstitial.
        val newValue = adPreferences.getShowCount() + 1
        adPreferences.setShowCount(newValue)
        return newValue
    }

    @Synchronized
    private fun onLoadSucceeded(loader: RequestInfo) {
        // Callbacks that arrive with no activity are ignored. markLoaded stores the time used for
        // the one-hour refresh.
        currentActivity ?: return

        loader.markLoaded(System.currentTimeMillis())
        Timber.v("[${loader.networkNickname}] ðŸ“¦ Loaded Interstitial (p=${loader.priority}). Caching.")

        val reason = pendingShowReason
        if (reason == ShowReason.None) return

        // Without priority, any successful loader serves a parked show. With priority only the
        // first loader does, and the others just keep their ad.
        if (!priorityEnabled) {
            showOrFallback(loader, reason)
            return
        }

        if (loader == getFirstLoader()) {
            showOrFallback(loader, reason)
        }
    }

    private fun onLoadFailed(loader: RequestInfo) {
        synchronized(this) {
            if (currentActivity == null) {
                return
            }
            // Failures for loaders not in LOADING are ignored, so late callbacks neither mark an
            // error nor schedule a retry.
            if (loader.state != LoadState.LOADING) {
                return
            }

            Timber.v("[${loader.networkNickname}] Failed Interstitial load (#${loader.loadAttempts}).")
            loader.markLoadError()
            scheduleLoad(loader)

            val reason = pendingShowReason
            if (reason == ShowReason.None) return

            if (!priorityEnabled) {
                listener.onAdFailedToShow(AdType2.INTERSTITIAL)
                return
            }

            // A failure of the first loader hands the parked show to the best loaded loader. A
            // failure of any other loader reports a show failure.
            if (loader == getFirstLoader()) {
                showNextSequential(reason = reason)
                return
            }

            listener.onAdFailedToShow(AdType2.INTERSTITIAL)
        }
    }

    private fun showNextSequential(reason: ShowReason) {
        val next = getBestLoader()
        if (next == null) {
            listener.onAdFailedToShow(AdType2.INTERSTITIAL)
            return
        }

        showOrFallback(next, reason)
    }

    /**
     * Each load gets its own callback bound to its RequestInfo, and most events are forwarded with
     * the interstitial ad type.
     */
    private fun createLoadCallback(loader: RequestInfo) = object : InterstitialListener2 {
        override fun onAdLoaded() {
            listener.onAdLoaded(AdType2.INTERSTITIAL)
            // The listener hears of the load before any parked show is attempted.
            onLoadSucceeded(loader)
        }

        override fun onAdEvent(type: AdEvent2, metadata: AdRequestLoadMetadata) {
            listener.onAdEvent(type, AdType2.INTERSTITIAL, metadata)
        }

        override fun onPaidEvent(value: AdValue2) {
            listener.onPaidEvent(AdType2.INTERSTITIAL, value)
        }

        override fun onAdFailedToLoad(cause: AdFailureReason, serveTime: Boolean) {
            // The cause and serveTime are ignored; only the loader's state drives retries.
            onLoadFailed(loader)
        }

        override fun onAdClicked() {
            listener.onAdClicked()
        }

        override fun onAdImpression() {
            // Caps are counted on impression, not on the show call.
            updateFrequencyCaps(loader)
            listener.onAdImpression(AdType2.INTERSTITIAL)
        }

        override fun onDismiss() {
            // Locks the manager, because a bare this here would be the callback object.
            synchronized(this@InterstitialManager) {
                val now = System.currentTimeMillis()

                // The timer condition in showInterstitial measures from this timestamp.
                adPreferences.setLastShownTime(now)

                dismissed = true
                // A forced reload replaces the consumed ad right after dismissal.
                loadIfNeeded(forceLoad = true, loader = loader)
            }
        }
    }

    /**
     * Resets the showing counter.
     */
    private fun resetShowCount() {
        adPreferences.setShowCount(0)
    }

    private fun resetLoaders() {
        for (loader in loaders) {
            loader.reset()
        }
    }

    private fun scheduleLoad(loader: RequestInfo) {
        val activity = currentActivity ?: return
        val loadCallback = createLoadCallback(loader)

        // At most 1 attempt waits FIRST_RETRY_MS, 2 attempts wait SECOND_RETRY_MS, and 3 or more
        // stop retrying.
        val attempt = loader.loadAttempts
        val delayMs = when {
            attempt <= 1 -> FIRST_RETRY_MS.toLong()
            attempt >= 3 -> {
                Timber.v("[${loader.networkNickname}] Max failed. Will not retry.")
                return
            }
            else -> SECOND_RETRY_MS.toLong()
        }

        // postAtTime uses the uptimeMillis time base. loader.request is the token that lets
        // loadIfNeeded cancel just this loader's retry.
        val whenMs = SystemClock.uptimeMillis() + delayMs
        handler.postAtTime({ tryLoad(activity, loader, loadCallback) }, loader.request, whenMs)
    }

    private fun loadAll(
        forceLoad: Boolean
    ) {
        if (forceLoad) {
            // Cancels all pending retries so they cannot start a second load alongside the fresh
            // one.
            handler.removeCallbacksAndMessages(null)
        }
        clearExpiredCaps()

        for (loader in loaders) {
            loadIfNeeded(forceLoad, loader)
        }
    }

    private fun loadIfNeeded(
        forceLoad: Boolean,
        loader: RequestInfo
    ) {
        val activity = currentActivity ?: return
        val now = System.currentTimeMillis()

        // Non-forced rules: an ad under an hour old and an in-flight load are kept, and a
        // not-loaded loader is reset first.
        if (!forceLoad) {
            when (loader.state) {
                LoadState.LOADED -> {
                    val successTime = loader.successTime!!
                    if (!isAtLeastOneHour(now, successTime)) {
                        return
                    }
                }

                LoadState.LOADING -> {
                    return
                }

                LoadState.LOAD_ERROR -> {
                    // With fewer than three attempts, an errored loader is loaded again without a
                    // reset.
                    if (loader.loadAttempts >= 3) {
                        val timeSinceError = loader.loadStartTime - now
                        val minutesSinceError = TimeUnit.MILLISECONDS.toMinutes(timeSinceError)
                        if (minutesSinceError < 5L) {
                            Timber.v("[${loader.networkNickname}] Max failed, waiting for 5 minutes from last error to retry.")
                            return
                        } else {
                            loader.reset()
                        }
                    }
                }

                LoadState.NOT_LOADED -> {
                    loader.reset()
                }
            }
        } else {
            // A forced load resets the loader whatever its state.
            loader.reset()
        }

        // Cancels only this loader's scheduled retry, then loads immediately with a new callback.
        handler.removeCallbacksAndMessages(loader.request)
        val callback = createLoadCallback(loader)
        tryLoad(activity, loader, callback)
    }

    private fun tryLoad(
        activity: Activity,
        loader: RequestInfo,
        loadCallback: InterstitialListener2
    ) {
        // Checked here too because scheduled retries call this method directly.
        if (!isActive) {
            return
        }

        if (isFrequencyCapped(loader)) {
            Timber.v("[${loader.networkNickname}] Capped by user preferences.")
            return
        }

        val nickname = loader.networkNickname
        val priority = loader.priority ?: return

        Timber.v("[$nickname] Loading Interstitial (p=$priority)")
        try {
            // Every attempt creates a new interstitial. markLoading stores it only after load3
            // returns without throwing, and any exception goes to onLoadFailed.
            val interstitial =
                factory.createInterstitial(
                    nickname,
                    dynamicParameters
                )
            interstitial.load3(
                activity,
                adsConsent.getConsent(),
                null,
                loadCallback,
                loadType = "parallel"
            )
            loader.markLoading(interstitial)
        } catch (e: Exception) {
            Timber.v("[$nickname] NOT FOUND Interstitial (p=$priority).")
            onLoadFailed(loader)
        }
    }

    /**
     * Capped when a matching config exists and its stored counter is unexpired and at its limit.
     * The all-units cap blocks every loader; the per-unit cap blocks only this one.
     */
    private fun isFrequencyCapped(loader: RequestInfo): Boolean {
        val caps = dynamicParameters.configurations
        val allCapConfig = caps.firstOrNull { it.isCapAllAdUnits() }
        val netCapConfig = caps.firstOrNull { it.adUnit == loader.adUnit }

        val now = System.currentTimeMillis()

        if (allCapConfig != null) {
            val cap = adPreferences.getFreqCap(AD_TYPE_INTERSTITIAL, CAP_ALL_AD_UNITS)
            if (cap != null && !cap.isExpiredAt(now) && cap.isLimitReached()) {
                return true
            }
        }

        if (netCapConfig != null) {
            val cap = adPreferences.getFreqCap(AD_TYPE_INTERSTITIAL, loader.networkNickname)
            if (cap != null && !cap.isExpiredAt(now) && cap.isLimitReached()) {
                return true
            }
        }

        return false
    }

    companion object {
        /**
         * Preference keys for the frequency-cap counters. Per-unit caps use the loader's
         * networkNickname instead of CAP_ALL_AD_UNITS.
         */
        private const val AD_TYPE_INTERSTITIAL = "interstitial"
        private const val CAP_ALL_AD_UNITS = "all"
        /**
         * Retry delays in milliseconds used by scheduleLoad.
         */
        private const val FIRST_RETRY_MS = 3000
        private const val SECOND_RETRY_MS = 10000
    }
}
