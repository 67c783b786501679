package io.cloudx.adapter.googlecommon

import android.os.SystemClock
import io.cloudx.sdk.CloudXLogger
import kotlinx.coroutines.CoroutineScope

/**
 * Per-placement lifecycle controller. Owns the active (and, while refreshing, a background)
 * [WaterfallAdLoader] and transitions [FillState] in response to caller actions + loader callbacks.
 *
 * **Invariant:** the controller owns the loader references and the state.
 *
 * **Threading:** the state-changing methods are [Synchronized] on [this]. Callers in parallel
 * coroutines are serialized through the instance monitor.
 *
 * **Async seams:** load completion arrives later via [onAdLoaded] / [onAdFailedToLoad] /
 * [markBackoffElapsed] / [markLoadTimedOut]. The caller is responsible for invoking the
 * timer-driven ones — the controller does not launch coroutines itself.
 *
 * @param adLoaderFactory creates a fresh [WaterfallAdLoader] for this placement each time
 * a foreground or refresh load starts.
 */
internal class PlacementController<T : Any>(
    val config: PlacementConfig,
    private val logger: CloudXLogger,
    private val scope: CoroutineScope,
    private val adLoaderFactory: (PlacementConfig) -> WaterfallAdLoader<out T>,
    /**
     * Monotonic clock used for fillTsMs / nextAttemptAtMs. Defaults to
     * [SystemClock.elapsedRealtime].
     */
    private val clock: () -> Long = { SystemClock.elapsedRealtime() },
) {
    // One shared callback object serves both the foreground and the refresh loaders. Routing
    // depends only on which loader instance reports back.
    private val loadCallbacks = object : AdLoadCallbacks<T> {
        override fun onLoaded(loader: WaterfallAdLoader<*>, ad: T, response: LoadedAdResponse?) =
            onAdLoaded(loader, ad, response)
        override fun onFailed(loader: WaterfallAdLoader<*>, error: LoadErrorKind, response: LoadedAdResponse?) =
            onAdFailedToLoad(loader, error, response)
    }

    // Volatile so that reads outside the monitor, such as `state`, `currentFillEntry` and
    // `markBackoffElapsed`, see the latest assignment.
    @Volatile private var _state: FillState<T> = FillState.Idle
    private var activeLoader: WaterfallAdLoader<out T>? = null

    /**
     * Background (refresh) load for an almost-expired fill, kept SEPARATE from [activeLoader]
     * (the one in flight / parked in [FillState.Cached]) so a not-yet-seen fill is never
     * destroyed by its own replacement. Null when no refresh is running. Promoted on [acquire].
     */
    private var refreshLoader: WaterfallAdLoader<out T>? = null
    /** When [refreshLoader] started loading (clock ms) — used to detect a stuck refresh. */
    private var refreshStartedAtMs: Long = 0L

    /**
     * Count of consecutive failures. NOT reset by [acquire]: a fill→expire→reload cycle with
     * no success in between keeps growing the backoff. Reset to 0 only by [onAdLoaded].
     */
    private var persistentRetryCount = 0

    /**
     * Snapshot of the filled ad's winner for diagnostics. Returns null for non-[FillState.Cached]
     * states (Idle / Loading / Backoff / PermanentFail) and for an expired fill.
     */
    fun currentFillEntry(): FillEntry? {
        val cached = _state as? FillState.Cached<T> ?: return null
        // Don't advertise an expired fill. Consistent with [acquire]/[acquireIfType] expiry handling.
        if (isExpired(cached)) return null
        return FillEntry(
            adUnitId = config.adUnitId,
            format = config.format,
            placementType = config.type,
            sourceName = cached.extracted.winnerSourceName,
            instanceName = cached.extracted.winnerInstanceName,
            mediationGroupName = cached.extracted.mediationGroupName,
            creativeId = cached.extracted.creativeId,
            responseId = cached.extracted.responseId,
        )
    }

    /**
     * True when the filled ad has passed its TTL. Negative age (clock went backwards)
     * also counts as expired.
     */
    private fun isExpired(cached: FillState.Cached<*>): Boolean {
        // The fill is valid only while 0 <= age < 3,600,000 ms. For example, fillTsMs 1,000 and
        // clock 3,601,000 gives age 3,600,000, which counts as expired.
        val age = clock() - cached.fillTsMs
        return age < 0 || age >= config.format.fillTtlMs()
    }

    val state: FillState<T> get() = _state

    /**
     * Loader-identity routing: a callback from `activeLoader` while [FillState.Loading] advances
     * state to [FillState.Cached]; any other loader (stale, or for a different placement) is
     * ignored with a warning.
     *
     * **Response pass-through:** [response] is the `LoadedAdResponse` captured by the loader.
     * The controller stores it on [FillState.Cached.extracted], read back via [currentFillEntry].
     * When null, [LoadedAdResponse.EMPTY] is stored instead.
     *
     * Refresh completions are routed to [onRefreshLoaded] instead — they must NOT touch
     * [activeLoader] / [FillState.Cached] or the current fill is destroyed.
     */
    @Synchronized
    fun onAdLoaded(loader: WaterfallAdLoader<*>, ad: T, response: LoadedAdResponse?) {
        // This check must run before the Loading check. A refresh finishes while state is Cached,
        // so the Loading check would drop it as stale.
        if (loader === refreshLoader) {
            onRefreshLoaded(ad, response)
            return
        }
        val current = _state
        if (current is FillState.Loading<*> && loader === activeLoader) {
            // Loader matched + state Loading — the normal case.
        } else {
            // Stale callback (expired/destroyed loader, or a different placement’s), a
            // duplicate, or a late arrival after markBackoffElapsed() reverted to Idle —
            // drop it rather than corrupting the current wiring.
            val stateLabel = if (current is FillState.Loading<*>) "stale loader" else "state=$current"
            logger.w("[${config.adUnitId}] onAdLoaded ignored ($stateLabel)")
            return
        }

        // A Cached state always holds a non-null response, so readers of `extracted` need no null
        // check.
        val resolved = response ?: LoadedAdResponse.EMPTY
        _state = FillState.Cached(ad, clock(), resolved)
        // This is the only place the failure count resets. A refresh success in onRefreshLoaded
        // leaves it as is.
        persistentRetryCount = 0
        logger.d("[${config.adUnitId}] Cached winner=${resolved.winnerSourceName}/${resolved.winnerInstanceName}")
    }

    /**
     * Foreground loader exhausted its waterfall → apply retry/backoff or permanent fail.
     * A failing refresh loader is just discarded, keeping the current fill:
     *   - [LoadErrorKind.APP_ID_MISSING] → `PermanentFail` (requires SDK restart)
     *   - [LoadErrorKind.INVALID_REQUEST] → fixed throttle delay, retryCount still bumps
     *   - else → exponential `BackoffPolicy.nextDelay(retryCount)`
     *
     * Scheduling the retry timer is the caller's responsibility — the controller only
     * computes `nextAttemptAtMs` and moves to [FillState.Backoff]; the caller then calls
     * [markBackoffElapsed].
     */
    @Synchronized
    fun onAdFailedToLoad(
        loader: WaterfallAdLoader<*>,
        error: LoadErrorKind,
        response: LoadedAdResponse? = null,
    ) {
        // Refresh loader died in the background — never disturb the current fill; just discard
        // it. Lifecycle (refresh vs fallthrough) comes from which loader reports, not the error.
        if (loader === refreshLoader) {
            // Only the refresh slot is cleared. State, activeLoader and the retry count stay
            // unchanged.
            refreshLoader?.destroy()
            refreshLoader = null
            refreshStartedAtMs = 0L
            logger.d("[${config.adUnitId}] Refresh load failed error=$error (fill kept)")
            return
        }

        val current = _state
        if (current !is FillState.Loading<*>) {
            logger.w("[${config.adUnitId}] onAdFailedToLoad ignored (state=$current)")
            return
        }
        if (loader !== activeLoader) {
            logger.w("[${config.adUnitId}] onAdFailedToLoad ignored (stale loader)")
            return
        }

        // Log the per-source winner identifiers when the loader supplied them.
        if (response != null) {
            logger.d(
                "[${config.adUnitId}] onAdFailedToLoad " +
                    "winner=${response.winnerSourceName}/${response.winnerInstanceName} " +
                    "mg=${response.mediationGroupName}"
            )
        }

        // The failed loader is released before any state change, so a late callback from it fails
        // the identity check.
        activeLoader?.destroy()
        activeLoader = null

        // The retry count is left unchanged. PermanentFail is neither Backoff nor Idle, so
        // markBackoffElapsed ignores it and startLoad rejects it. Only shutdown leaves this state.
        if (error == LoadErrorKind.APP_ID_MISSING) {
            _state = FillState.PermanentFail("APP_ID_MISSING (publisher manifest issue)")
            logger.e(
                "[${config.adUnitId}] PermanentFail: APPLICATION_ID missing from manifest. " +
                    "SDK restart required after manifest fix."
            )
            return
        }

        // The count after the increment is stored on Backoff. The delay uses the count before it,
        // so the first failure asks for nextDelay(0).
        val nextRetry = persistentRetryCount + 1
        persistentRetryCount = nextRetry
        // INVALID_REQUEST uses the fixed throttle delay; other errors use exponential backoff.
        val delay = if (error == LoadErrorKind.INVALID_REQUEST) BackoffPolicy.throttleDelay()
            else BackoffPolicy.nextDelay(persistentRetryCount - 1)
        // Deadline on the same monotonic clock. For example, clock 50,000 with a 2 s delay gives
        // nextAttemptAtMs 52,000.
        val nextAt = clock() + delay.inWholeMilliseconds
        _state = FillState.Backoff(
            retryCount = nextRetry,
            nextAttemptAtMs = nextAt,
            delay = delay,
        )
        logger.d("[${config.adUnitId}] Backoff retry=$nextRetry delay=$delay error=$error")
    }

    /** Fired by the caller when the scheduled backoff delay elapses. */
    fun markBackoffElapsed() {
        val current = _state
        if (current !is FillState.Backoff) return
        _state = FillState.Idle
        logger.d("[${config.adUnitId}] Backoff elapsed (retry=${current.retryCount})")
    }

    /**
     * Releases the expired fill: destroys the active/refresh loaders and returns state to
     * [FillState.Idle]. Returns true if it released a fill, false if there was nothing
     * (or not-yet-expired) to release. Idempotent — second call no-ops.
     */
    @Synchronized
    fun markFillExpired(): Boolean {
        val state = _state
        if (state !is FillState.Cached<*>) return false
        // An unexpired fill is left untouched, loaders included. Callers get false and nothing is
        // released.
        if (!isExpired(state)) return false
        activeLoader?.destroy()
        activeLoader = null
        refreshLoader?.destroy()
        refreshLoader = null
        refreshStartedAtMs = 0L
        _state = FillState.Idle
        logger.d("[${config.adUnitId}] Fill expired, state=Idle (refill due)")
        return true
    }

    /**
     * Called when a [FillState.Loading] load times out at the controller level. No-op when
     * state has already advanced (stale timeout racing a normal completion). Same
     * retry/backoff logic as [onAdFailedToLoad].
     */
    @Synchronized
    fun markLoadTimedOut() {
        val current = _state
        // The loader is not matched here. After this, activeLoader is null and state is Backoff,
        // so that loader's later callback is ignored.
        if (current !is FillState.Loading<*>) return

        activeLoader?.destroy()
        activeLoader = null

        val nextRetry = persistentRetryCount + 1
        persistentRetryCount = nextRetry
        val delay = BackoffPolicy.nextDelay(persistentRetryCount - 1)
        val nextAt = clock() + delay.inWholeMilliseconds
        _state = FillState.Backoff(nextRetry, nextAt, delay)
        logger.w("[${config.adUnitId}] Load timed out; Backoff retry=$nextRetry delay=$delay")
    }

    /** Pauses the active loader's ad, if any (no-op otherwise). */
    fun pauseAdView() {
        activeLoader?.pause()
    }

    /** Resumes the active loader's ad, if any (no-op otherwise). */
    fun resumeAdView() {
        activeLoader?.resume()
    }

    /**
     * Release all loaders and reset state to [FillState.Idle]. Safe to call from any state.
     */
    @Synchronized
    fun shutdown() {
        activeLoader?.destroy()
        activeLoader = null
        refreshLoader?.destroy()
        refreshLoader = null
        refreshStartedAtMs = 0L
        _state = FillState.Idle
        logger.d("[${config.adUnitId}] shutdown")
    }

    /**
     * Consumer-side return — hands the cached ad to the caller:
     *
     *  - Expired fill → released via [markFillExpired], returns null.
     *  - [FillState.Cached] → the active loader is detached for serving. A running refresh
     *    is promoted to the active loader and state becomes [FillState.Loading]; otherwise
     *    state becomes [FillState.Idle] (refill due). Returns the cached ad.
     *  - Any other state → returns null.
     */
    @Synchronized
    fun acquire(): T? {
        val current = _state as? FillState.Cached<T> ?: return null
        // An expired fill is released here, so a later acquire or startLoad sees Idle.
        if (isExpired(current)) {
            markFillExpired()
            return null
        }

        // The served ad's loader is detached rather than destroyed, so the ad stays usable.
        val expiredLoader = activeLoader
        // After this the controller keeps no reference to the served loader. Neither shutdown nor
        // expiry will destroy it.
        expiredLoader?.detachForServe()

        val promoted = refreshLoader
        if (promoted != null) {
            activeLoader = promoted
            refreshLoader = null
            // The refresh's own start time is kept as the Loading start. Its later onAdLoaded now
            // matches activeLoader while Loading and becomes a normal Cached fill.
            _state = FillState.Loading(refreshStartedAtMs)
            refreshStartedAtMs = 0L
            logger.d("[${config.adUnitId}] Acquired, refresh promoted to Loading")
        } else {
            // Single-serve + no warm refresh: go Idle and let the caller's refill kick off a load.
            activeLoader = null
            _state = FillState.Idle
            logger.d("[${config.adUnitId}] Acquired, state=Idle (refill due)")
        }
        return current.ad
    }

    /**
     * Type-safe acquire. Returns the cached ad when its runtime class matches [expected];
     * otherwise **destroys the orphaned cache** (it won't be served), logs an error pointing
     * at the likely config mistake (placement → wrong network format), and returns `null`
     * so the caller treats it as no-fill rather than crashing.
     */
    @Synchronized
    fun acquireIfType(expected: Class<*>): T? {
        val current = _state as? FillState.Cached<T> ?: return null
        // Stale (expired) cache → no-fill.
        if (isExpired(current)) {
            markFillExpired()
            return null
        }
        // Check the cache's contents without popping yet, so a mismatch can destroy it first.
        if (!expected.isInstance(current.ad)) {
            logger.e(
                "[${config.adUnitId}] cached ${current.ad::class.java.simpleName} does not match " +
                    "served format's expected ${expected.simpleName}; destroying the orphaned ad (check " +
                    "the placement → network format mapping). Treating as no-fill."
            )
            // Both loaders are destroyed. A running refresh would produce the same mistyped ad for
            // this placement.
            activeLoader?.destroy()
            activeLoader = null
            refreshLoader?.destroy()
            refreshLoader = null
            refreshStartedAtMs = 0L
            _state = FillState.Idle
            return null
        }
        // Type matches → proceed with the normal acquire.
        return acquire()
    }

    /**
     * Starts loading on the active (foreground) loader. Precondition: state is
     * [FillState.Idle]; else throws [IllegalArgumentException].
     */
    @Synchronized
    fun startLoad() {
        // A second startLoad while Loading, Cached, Backoff or PermanentFail throws instead of
        // orphaning a loader.
        require(_state is FillState.Idle) {
            "[${config.adUnitId}] startLoad called in state=$_state, expected Idle"
        }
        val loader = adLoaderFactory(config)
        // activeLoader and Loading are set before load(). The monitor is reentrant, so a callback
        // fired synchronously inside load() still matches.
        activeLoader = loader
        _state = FillState.Loading(clock())
        loader.load(loadCallbacks)
        logger.d("[${config.adUnitId}] Loading started")
    }

    /**
     * Background top-up: if the cached fill is close to expiry (remaining TTL ≤
     * [REFRESH_WINDOW_MS]) and no refresh is already running, start a SEPARATE load
     * that completes while the current fill keeps serving.
     * No-op when the fill isn't near expiry, a refresh is already in progress, the state
     * isn't Cached, or the fill already expired. Never disturbs the active fill or state.
     */
    @Synchronized
    fun maybeStartRefresh() {
        val cached = _state as? FillState.Cached<*> ?: return
        if (isExpired(cached)) return
        val fillTtl = config.format.fillTtlMs()
        // Example: TTL 3,600,000 and age 3,050,000 gives remaining 550,000. That is within the
        // 600,000 window, so refresh starts once age reaches 3,000,000 ms.
        val remaining = fillTtl - (clock() - cached.fillTsMs)
        if (remaining > REFRESH_WINDOW_MS) return // nothing to refresh yet
        if (refreshLoader != null) {
            // A refresh that has been running longer than 61,000 ms is replaced. Until then,
            // repeated calls are no-ops.
            if (clock() - refreshStartedAtMs > REFRESH_TIMEOUT_MS) {
                // Stuck — retire it so a fresh refresh can start instead of starving refresh forever.
                refreshLoader?.destroy()
                refreshLoader = null
                logger.w("[${config.adUnitId}] Refresh load stuck; retiring it for retry")
                // …then fall through to start a new refresh below.
            } else {
                return // a refresh is running and within its timeout window — don't start another
            }
        }
        val loader = adLoaderFactory(config)
        refreshLoader = loader
        // The refresh slot and start time are set before load() so that a synchronous completion
        // is routed to onRefreshLoaded.
        refreshStartedAtMs = clock()
        loader.load(loadCallbacks)
        logger.d("[${config.adUnitId}] Refresh load started (fill nearing expiry)")
    }

    /**
     * A refresh load completed. Install it as the active fill ([FillState.Cached] + active loader)
     * and destroy the previous one — but ONLY if the current fill is still alive ([FillState.Cached]).
     * Otherwise discard the ready replacement.
     */
    private fun onRefreshLoaded(ad: T, response: LoadedAdResponse?) {
        // With no refresh registered, a late completion is dropped.
        val loader = refreshLoader ?: return
        refreshLoader = null
        refreshStartedAtMs = 0L

        // The replacement is installed only over a live Cached fill. In any other state the
        // replacement is destroyed.
        if (_state !is FillState.Cached<*>) {
            loader.destroy()
            logger.w("[${config.adUnitId}] Refresh completed in state=$_state; discarded")
            return
        }

        // The old fill's loader is destroyed here because it was never served. The new fill's
        // fillTsMs restarts the TTL.
        activeLoader?.destroy()
        activeLoader = loader
        val resolved = response ?: LoadedAdResponse.EMPTY
        _state = FillState.Cached(ad, clock(), resolved)
        logger.d("[${config.adUnitId}] Refreshed winner=${resolved.winnerSourceName}/${resolved.winnerInstanceName}")
    }

    private companion object {
        // A refresh load that hasn't reported back after this long is presumed stuck.
        const val REFRESH_TIMEOUT_MS = 60_000L + 1_000L
    }
}
