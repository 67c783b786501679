/*
 * Manages a list of interstitial ad requests. It loads them in parallel, retries failed loads on a
 * delayed schedule, and decides when to show one from a persisted show counter, the time since the
 * last dismissal and remote frequency caps. createRequests builds one request per interstitial
 * configuration, ranked by its position in the factory's cached list. showAd(activity) must be
 * called before anything loads or shows, because it stores the activity and sets started.
 * showInterstitial then either shows a loaded ad or sets trigger, so that a later load success or
 * failure callback can finish the show. Most state is guarded by the manager's monitor, and the
 * request list is swapped under lock.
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
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.RemoteFrequencyCap
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.listeners.AdListener2
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdsPreferences
import java.util.concurrent.TimeUnit
import kotlin.math.max
import timber.log.Timber

class InterstitialManager2(private val sequential: Boolean, private val preloadOnStart: Boolean, private val factory: InterstitialFactory, private val dynamicParameters: InterstitialConfig, private val adsConsent: AdsConsent, private val adPreferences: AdsPreferences, private val listener: AdListener2, private val canLoadAndShowInterstitials: () -> Boolean) : InterstitialController {
    private var requests: MutableList<RequestInfo2>
    /**
     * Throws if built on a thread without a Looper; retries posted here run on that thread.
     */
    private val handler = Handler(Looper.myLooper()!!)
    private var started = false
    private var activity: Activity? = null
    /**
     * Written on dismissal and on each show entry, but never read by the code here.
     */
    private var dismissed = false
    private val lock = Any()
    /**
     * Non-None only while a show is waiting for a request that is still loading; the load
     * callbacks read it and clear it.
     */
    private var trigger = ShowReason.None
    /**
     * While true, showInterstitial skips the zapping and timer conditions; it is cleared after the
     * first successful show.
     */
    private var loadAllowed = true

    init {
        resetShowCount()
        requests = createRequests().toMutableList()

    }

    /**
     * Returns true when a frequency cap blocks this request: either the shared "all" counter, when
     * any cap config has capAllAdUnits, or the per-request counter, which is keyed by
     * networkNickname while the config is matched by adUnit. A counter blocks only while it is
     * unexpired and at its limit.
     */
    private fun hasValidCache(request: RequestInfo2): Boolean {
        val configs = dynamicParameters.getConfigurations().filterIsInstance<RemoteFrequencyCap>()
        val allConfig = configs.find { it.capAllAdUnits }
        val specificConfig = configs.find { it.adUnit == request.adUnit }
        val now = System.currentTimeMillis()
        if (allConfig != null) {
            val allCache = adPreferences.getFreqCap("interstitial", "all")
            if (allCache != null && !allCache.isExpiredAt(now) && allCache.isLimitReached()) return true
        }
        if (specificConfig != null) {
            val cache = adPreferences.getFreqCap("interstitial", request.networkNickname)
            if (cache != null && !cache.isExpiredAt(now) && cache.isLimitReached()) return true
        }
        return false
    }

    private fun isHourPassed(now: Long, lastTime: Long): Boolean {
        // One hour is 3,600,000 ms; a loaded ad older than this is reloaded by a non-forced
        // loadRequest.
        return (now - lastTime) >= 60 * 60 * 1000
    }

    /**
     * Each callback is bound to one request, so its load results, impressions and dismissals
     * update that request only.
     */
    private fun createCallback(request: RequestInfo2): InterstitialListener2{
        return object : InterstitialListener2 {
            override fun onAdFailedToLoad(error: AdFailureReason, shouldDisableImmediately: Boolean) {
                handleLoadFailed(request)
            }
            override fun onAdLoaded() {
                listener.onAdLoaded(AdType2.INTERSTITIAL)
                handleLoadSucceeded(request)
            }
            override fun onPaidEvent(value: AdValue2) {
                listener.onPaidEvent(AdType2.INTERSTITIAL, value)
            }
            override fun onAdClicked() {
                listener.onAdClicked()
            }
            override fun onAdImpression() {
                // Frequency cap counters are incremented per impression, not per show call.
                updateCache(request)
                listener.onAdImpression(AdType2.INTERSTITIAL)
            }
            override fun onAdEvent(event: AdEvent2, metadata: AdRequestLoadMetadata) {
                listener.onAdEvent(event, AdType2.INTERSTITIAL, metadata)
            }
            override fun onDismiss() {
                // Locks the manager itself, so this shares one monitor with the @Synchronized
                // methods and handleLoadFailed/handleLoadSucceeded.
                synchronized(this@InterstitialManager2) {
                    val now = System.currentTimeMillis()
                    // This timestamp is the start of the timer condition in showInterstitial and
                    // logShowState.
                    adPreferences.setLongPrefC(now)
                    dismissed = true
                    // Forced, so the dismissed ad is discarded and the same slot starts loading
                    // again right away.
                    loadRequest(true, request)
                }
            }
        }
    }

    private fun handleLoadFailed(request: RequestInfo2) {
        synchronized(this) {
            val reason = trigger
            // Stale callbacks are ignored: nothing happens without an activity, or if the request
            // has already left LOADING, for example after a reset.
            if (activity == null) return
            val status = request.state
            if (status != InterstitialState.LOADING) return
            Timber.d("${request.networkNickname} failed (${request.loadAttempts})")
            request.markLoadError()
            // Queues a delayed retry for this request; the retry is independent of any pending
            // show.
            scheduleShow(request)
            var error = false
            // In sequential mode, when the first request fails during a pending show, the best
            // loaded fallback is shown. In every other case failure is reported only once no
            // request is still loading, so a pending show can still be met by another load.
            if (reason != ShowReason.None) if (sequential && getFirstRequest() == request) {
                val priority = getHighestPriorityRequest()
                if (priority != null) showOrNotify(priority, reason)
                else error = !hasLoadingRequest()
            }
            else error = !hasLoadingRequest()
            if (error) listener.onAdFailedToShow(AdType2.INTERSTITIAL)
        }
    }

    private fun handleLoadSucceeded(request: RequestInfo2) {
        synchronized(this) {
            val reason = trigger
            if (activity == null) return
            request.markLoaded(System.currentTimeMillis())
            Timber.d("${request.networkNickname} (${request.priority}) loaded")

            if (reason == ShowReason.None) return
            // In sequential mode only the first request may satisfy a pending show; other
            // successes just stay loaded for later.
            if (sequential) {
                if (getFirstRequest() == request) showOrNotify(request, reason)
            } else showOrNotify(request, reason)
        }
    }

    /**
     * Despite its name, this posts a delayed reload. For example, after one attempt the retry
     * comes in 3,000 ms, after two attempts in 10,000 ms, and at three or more no retry is posted.
     */
    private fun scheduleShow(request: RequestInfo2) {
        val activity = this.activity ?: return
        val callback = createCallback(request)
        val attempts = request.loadAttempts
        val delay = when {
            attempts <= 1 -> 3_000L
            attempts < 3 -> 10_000L
            else      -> {
                Timber.d("MAX attemps for ${request.networkNickname}")
                return
            }
        }
        val at = SystemClock.uptimeMillis() + delay
        // The request is the token, so removeCallbacksAndMessages(request.self) cancels only
        // this request's pending retry.
        handler.postAtTime({ loadParallel(activity, request, callback) }, request.self, at)
    }

    private fun showAd(request: RequestInfo2, reason: ShowReason){
        if (!started) return
        val ac = this.activity ?: return
        // Callers only pass loaded requests, so the ad is expected to be non-null.
        val interstitial = request.interstitial!!

        val ok = interstitial.show(ac)
        if (ok) {
            // After the first successful show, later calls must meet the show conditions, and the
            // zapping count starts again from 0.
            loadAllowed = false
            resetShowCount()
            Timber.d("Showing ${request.networkNickname} (${request.priority}) - $reason")
            return
        } else loadRequest(true, request)
    }

    private fun showOrNotify(request: RequestInfo2, reason: ShowReason) {
        if (!started) {
            listener.onAdFailedToShow(AdType2.INTERSTITIAL)
            return
        }
        showAd(request, reason)
        // Cleared even if showAd bailed out, so a pending show is not retried.
        trigger = ShowReason.None
    }

    @Synchronized
    override
    fun isShowing(): Boolean {
        // Only reports the external gate; it does not inspect any ad.
        return canLoadAndShowInterstitials()
    }

    @Synchronized
    override
    fun loadAd() {
        var changed = false
        var requestsToDestroy = listOf<RequestInfo2>()
        // Only the list swap is under lock. Old requests are destroyed afterwards, and only when
        // the configuration actually changed.
        synchronized(lock) {
            requestsToDestroy = requests
            val nextRequests = createRequests().toMutableList()
            if (RequestInfo2.hasChanged(requestsToDestroy, nextRequests)) {
                requests = nextRequests
                changed = true
            }
        }
        if (changed) {
            requestsToDestroy.forEach { it.reset() }
            // Reloads only while a session is active; otherwise the new requests wait for the next
            // showAd(activity).
            if (started && activity != null) reloadAll(false)
        }
    }

    @Synchronized
    override
    /**
     * Starts a session: stores the activity and begins non-forced loading of all requests, unless
     * the external gate is closed.
     */
    fun showAd(activity: Activity) {
        this.activity = activity
        this.started = true
        this.dismissed = false
        trigger = ShowReason.None
        if (!isShowing()) {
            Timber.d("Delay show Interstitial")
            return
        }
        reloadAll(false)
    }

    override
    fun reset() {
        // Only with preloadOnStart: this makes the next show wait for the conditions and resets
        // the stored counters through resetCounters(1).
        if (preloadOnStart) {
            Timber.d("Skip show Interstitial")
            loadAllowed = false
            adPreferences.resetCounters(1)
        }
    }

    @Synchronized
    override
    fun onStop() {
        // Cancels every pending retry; the activity reference is kept.
        handler.removeCallbacksAndMessages(null)
        trigger = ShowReason.None
        started = false
        dismissed = false
    }

    @Synchronized
    override
    fun onCreate() {
        started = false
    }

    /**
     * Loads a request only if the session is started, no frequency cap blocks it, and it has a
     * priority. Unranked requests are never loaded.
     */
    fun loadParallel(activity: Activity, request: RequestInfo2, callback: InterstitialListener2) {
        if (!started) return
        if (hasValidCache(request)) {
            Timber.d("Cache for ${request.networkNickname}")
            return
        }
        val id = request.networkNickname
        val priority = request.priority
        if (priority == null) {
            return
        }
        Timber.d("loading $priority ($id)")
        try {
            val interstitial = factory.createInterstitial(id, dynamicParameters, null)
            interstitial.load3(activity, adsConsent.arePersonalizedAdsDisabled(), null, callback, "parallel")
            // Marked as loading only after load3 returns without throwing.
            request.startLoading(interstitial)
        } catch (e: Exception) {
            Timber.d("Error load $id ${e.message}")
            // Creation or load errors go through the same failure path as a callback failure.
            handleLoadFailed(request)
        }
    }

    @Synchronized
    override
    fun onDestroy() {
        destroyRequests()
        handler.removeCallbacksAndMessages(null)
        trigger = ShowReason.None
        started = false
        // Re-opens the unconditioned first show for the next session.
        loadAllowed = true
    }

    private fun logShowState(now: Long) {
        val showThreshold = dynamicParameters.getPriority()
        val timeoutThreshold = dynamicParameters.getTimeoutMillis()

        // For example, a threshold of 5 with a counter of 3 gives 2; the result never goes below
        // 0.
        val zappingLeft = max(0, showThreshold - adPreferences.getIntPrefD())
        // -1 means no dismissal has been recorded, which counts as 0 seconds left. For example, a
        // 60,000 ms timeout with 20,000 ms elapsed gives 40 sec.
        val timeLeftMs = adPreferences.getLongPrefC().takeIf { it != -1L }?.let {
            max(0L, timeoutThreshold - (now - it))
        } ?: 0L

        val secLeft = timeLeftMs / 1000

        if (loadAllowed) Timber.d("Show conditions met! Loading...")
        else Timber.d("Waiting for conditions ($zappingLeft, ${secLeft}sec, ${getCombineModeName()})")
    }

    private fun getCombineModeName(): String {
        return when(dynamicParameters.getPlacement()){
            CombineMode.OR -> "OR"
            CombineMode.AND -> "AND"
        }
    }

    @Synchronized
    override
    fun showInterstitial() {
        if (activity == null) return
        if (!started) return

        val now = System.currentTimeMillis()
        if (!canLoadAndShowInterstitials()) {
            Timber.d("disabled by canLoadAndShow()")
            return
        }

        // If any request has never loaded, all requests are force-reloaded and this call returns
        // without counting a show.
        val not_loaded = requests.firstOrNull { it.isNotLoaded }
        if (not_loaded != null) {
            reloadAll(true)
            return
        }

        // The persisted counter grows on every call that gets this far, whether or not an ad ends
        // up shown.
        val showCounter = incrementShowCount()
        val timeLastShow = adPreferences.getLongPrefC()
        dismissed = false
        val zappingCondition = showCounter >= dynamicParameters.getPriority()
        // Without a recorded dismissal, the timer condition can never hold.
        val timeCondition = timeLastShow != -1L &&
                           (now - timeLastShow) >= dynamicParameters.getTimeoutMillis()
        logShowState(now)
        val conditionsMet = if (dynamicParameters.getPlacement() == CombineMode.OR) zappingCondition || timeCondition else zappingCondition && timeCondition
        // until one interstitial has been shown, the conditions are not required
        if (!conditionsMet && !loadAllowed) return

        // Zapping takes precedence in the label; Timer is also used when loadAllowed bypassed both
        // conditions.
        val reason = if (zappingCondition) ShowReason.Zapping else ShowReason.Timer

        val first = getFirstRequest()
        val priority = getHighestPriorityRequest()
        // In sequential mode the first request has precedence: it is shown if loaded, or awaited
        // if loading. Otherwise the highest-priority loaded request is shown, else failure is
        // reported.
        if (sequential) {
            if (first.isLoaded) {
                trigger = ShowReason.None
                showAd(first, reason)
            } else if (first.isLoading) trigger = reason
            else if (priority != null) {
                trigger = ShowReason.None
                showAd(priority, reason)
            }
            else {
                trigger = ShowReason.None
                listener.onAdFailedToShow(AdType2.INTERSTITIAL)
            }
        } else {
            if (priority != null) {
                trigger = ShowReason.None
                showAd(priority, reason)
            }
            else if (hasLoadingRequest()) trigger = reason
            else {
                trigger = ShowReason.None
                listener.onAdFailedToShow(AdType2.INTERSTITIAL)
            }
        }
    }

    private fun loadRequest(force: Boolean, request: RequestInfo2) {
        val activity = this.activity ?: return
        val currentTime = System.currentTimeMillis()
        // A non-forced load skips fresh or in-flight requests. After three or more attempts, a
        // failed request waits 5 whole minutes from its last load start. For example, 4.9 minutes
        // truncates to 4 and is skipped.
        if (!force) {
            when (request.state) {
                InterstitialState.LOADED -> {
                    if (!isHourPassed(currentTime, request.loadedAt!!)) return
                }
                InterstitialState.LOADING -> return
                InterstitialState.LOAD_ERROR -> {
                    if (request.loadAttempts >= 3) {
                        val timeSinceLastLoad = currentTime - request.loadStartMillis
                        if (TimeUnit.MILLISECONDS.toMinutes(timeSinceLastLoad) < 5L) {
                            Timber.d("Skip ${request.networkNickname}")
                            return
                        } else {
                            request.reset()
                        }
                    }
                }
                InterstitialState.NOT_LOADED -> request.reset()
            }
        } else request.reset()
        val callback = createCallback(request)
        // Drops any queued retry for this request so it is not loaded twice.
        handler.removeCallbacksAndMessages(request.self)
        loadParallel(activity, request, callback)
    }

    private fun incrementShowCount(): Int {
        val newShowCount = adPreferences.getIntPrefD() + 1
        adPreferences.setIntPrefD(newShowCount)
        return newShowCount
    }

    private fun resetShowCount() {
        adPreferences.setIntPrefD(0)
    }

    /**
     * A missing or expired counter starts fresh from the config at the current time. A null result
     * leads the caller to clear the stored counter.
     */
    private fun getOrCreateCache(cache: FrequencyCapPrefsCounter?, config: RemoteFrequencyCap): FrequencyCapPrefsCounter? {
        val now = System.currentTimeMillis()
        val activeCache = cache?.takeIf { !it.isExpiredAt(now) } ?: FrequencyCapPrefsCounter.createFromCap(config, now)
        return activeCache?.incrementImpressions()
    }

    private fun updateCache(request: RequestInfo2) {
        val configs = dynamicParameters.getConfigurations().filterIsInstance<RemoteFrequencyCap>()
        val allConfig = configs.find { it.capAllAdUnits }
        val specificConfig = configs.find { it.adUnit == request.adUnit }

        // Counters whose config has gone are cleared before the enabled ones are incremented.
        if (allConfig == null) adPreferences.clearFreqCap("interstitial", "all")

        if (specificConfig == null) {
            adPreferences.clearFreqCap("interstitial", request.networkNickname)
        }

        if (allConfig != null && allConfig.isEnabled()) {
            val allCache = getOrCreateCache(adPreferences.getFreqCap("interstitial", "all"), allConfig)
            if (allCache == null) adPreferences.clearFreqCap("interstitial", "all")
            else adPreferences.saveFreqCap("interstitial", "all", allCache)
        }

        if (specificConfig != null && specificConfig.isEnabled()) {
            val cache = getOrCreateCache(adPreferences.getFreqCap("interstitial", request.networkNickname), specificConfig)
            if (cache == null) adPreferences.clearFreqCap("interstitial", request.networkNickname)
            else adPreferences.saveFreqCap("interstitial", request.networkNickname, cache)
        }
    }

    /**
     * Clears the "all" counter when no config caps all ad units or when it has expired.
     * Per-request counters are cleared when expired or when no config matches their adUnit.
     */
    private fun clearExpiredCaches() {
        val configs = dynamicParameters.getConfigurations().filterIsInstance<RemoteFrequencyCap>()
        val hasAllAdUnit = configs.any { it.capAllAdUnits }
        val now = System.currentTimeMillis()
        val allCache = adPreferences.getFreqCap("interstitial", "all")
        if (!hasAllAdUnit || (allCache != null && allCache.isExpiredAt(now))) {
            adPreferences.clearFreqCap("interstitial", "all")
        }
        for (request in requests) {
            val cache = adPreferences.getFreqCap("interstitial", request.networkNickname) ?: continue
            if (cache.isExpiredAt(now)) adPreferences.clearFreqCap("interstitial", request.networkNickname)
            else {
                val exists = configs.any { it.adUnit == request.adUnit }
                if (!exists) adPreferences.clearFreqCap("interstitial", request.networkNickname)
            }
        }
    }

    private fun hasLoadingRequest() = requests.any { it.isLoading }
    private fun destroyRequests() = requests.forEach { it.reset() }
    private fun reloadAll(force: Boolean) {
        // A forced reload also cancels every pending retry, since each request is reloaded
        // immediately.
        if (force) handler.removeCallbacksAndMessages(null)
        clearExpiredCaches()
        requests.forEach { loadRequest(force, it) }
    }

    private fun createRequests(): List<RequestInfo2> {
        val configurations = factory.getConfigurations().filterIsInstance<InterstitialAdsConfiguration>()
        val cachedInterstitials = factory.getCachedInterstitials()
        return configurations.map { config ->
            val position = cachedInterstitials.indexOf(config.nickname)
            // saved cache is indexed by nickname, not by adUnit
            val priority = if (position == -1) null else 100 - position
            RequestInfo2(config.adUnitId, config.nickname, priority)
        }
    }

    private fun getHighestPriorityRequest(): RequestInfo2? {
        // Unranked requests never win, even if loaded; the result is null when none qualifies.
        return requests.filter { it.isLoaded && it.priority != null }.maxByOrNull { it.priority!! }
    }

    private fun getFirstRequest(): RequestInfo2 {
        // Throws NoSuchElementException when no interstitial configuration exists.
        return requests.first()
    }

}
