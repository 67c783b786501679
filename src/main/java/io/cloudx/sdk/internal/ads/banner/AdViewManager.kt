package io.cloudx.sdk.internal.ads.banner

import io.cloudx.sdk.CloudXAdRevenueListener
import io.cloudx.sdk.CloudXAdViewListener
import io.cloudx.sdk.CloudXDestroyable
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.toDto
import io.cloudx.sdk.internal.ads.AdLoader
import io.cloudx.sdk.internal.common.service.TimeProviderService
import io.cloudx.sdk.internal.connector.AdRevenueDispatcher
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetryMetric
import io.cloudx.sdk.internal.telemetry.toTelemetryError
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.toCloudXError

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

import kotlin.time.TimeSource

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class AdViewManager(
    private val adUnitId: String,
    private val adLoader: AdLoader<AdViewAdapterWrapper>,
    // Visibility of the banner container; drives the refresh timer.
    bannerVisibility: StateFlow<Boolean>,
    private val refreshSeconds: Int,
    autoRefreshDisabled: Boolean = false,
    private val metricsTelemetryTracker: MetricsTelemetryTracker,
    private val optimisticLoadingEnabled: Boolean = false,
    private val timeProvider: TimeProviderService = TimeProviderService(),
) : CloudXDestroyable {

    internal val logger = CXLogger.forAdUnit("AdViewManager", adUnitId)
    private val scope = ThreadUtils.createMainScope("AdViewManager")
    private var listener: CloudXAdViewListener? = null
    private var revenueListener: CloudXAdRevenueListener? = null
    internal var currentBanner: AdViewAdapterWrapper? = null
    internal var currentBannerShown: Boolean = false
    private var loadInFlight: Boolean = false
    private val refreshDelayMillis = TimeUnit.SECONDS.toMillis(refreshSeconds.toLong())
    private var refreshJob: Job? = null
    private var optimisticJob: Job? = null
    private var eventObserverJob: Job? = null
    private val bannerRefreshTimer = AdViewSuspendableTimer(
        bannerVisibility = bannerVisibility,
        autoRefreshEnabledOnInit = !autoRefreshDisabled,
    )
    private val loadStartTimeMs = AtomicLong(0)

    init {
        // In manual mode no loop runs until load() is called.
        if (!autoRefreshDisabled) startRefreshLoop()
    }

    fun getListener(): CloudXAdViewListener? = listener

    fun getRevenueListener(): CloudXAdRevenueListener? = revenueListener

    fun load() {
        // Explicit loads are only accepted in manual mode; with auto-refresh on, the loop owns
        // every load.
        if (bannerRefreshTimer.isAutoRefreshEnabled) {
            logger.w("Unable to load a new ad. Auto-refresh is enabled.")
            return
        }
        if (loadInFlight) {
            logger.w("Ad already loading")
            metricsTelemetryTracker.track(TelemetryMetric.LoadRejectedInflight)
            return
        }
        // Serve the already-loaded-but-unshown banner — this is a fresh method load served
        // from cache (one onAdLoaded), not an in-flight rejection, so emit LoadServedCached
        // and record the MethodLoad success rather than a loadRejected counter.
        currentBanner?.takeUnless { currentBannerShown }?.let { cachedBanner ->
            logger.w("Ad already loaded")
            metricsTelemetryTracker.track(TelemetryMetric.LoadServedCached)
            // Only the first caller sets the start; 0 means no pending measurement, and
            // recordMethodLoad resets it to 0, so one method load yields exactly one MethodLoad
            // metric.
            loadStartTimeMs.compareAndSet(0L, timeProvider.uptimeMillis())
            recordMethodLoad()
            listener?.onAdLoaded(cachedBanner.toDto())
            return
        }
        loadStartTimeMs.compareAndSet(0L, timeProvider.uptimeMillis())
        // Set before the loop coroutine starts, so a second load() in the same frame is rejected
        // as in-flight rather than starting another loop.
        loadInFlight = true
        startRefreshLoop()
    }

    private suspend fun loadBanner() {
        // Set here too, so loads started by the loop itself also mark the manager busy.
        loadInFlight = true
        try {
            doLoadBanner()
        } finally {
            // Cleared in finally so cancellation or a thrown error never leaves the flag stuck and
            // blocks every later load().
            loadInFlight = false
        }
    }

    private suspend fun doLoadBanner() {
        logger.d("Loading banner")
        // Capture the previous ad's auction id before the load replaces the snapshot, so the
        // superseded auction's dedup entries can be purged once the new ad is loaded.
        val previousAuctionId = adLoader.lastAuctionSnapshot.context?.auctionId
        // Optimistic loading (opt-in) is only used for explicit loads: auto-refresh
        // keeps the blocking path.
        if (optimisticLoadingEnabled && !bannerRefreshTimer.isAutoRefreshEnabled) {
            loadBannerOptimistic(previousAuctionId)
            return
        }
        try {
            when (val result = adLoader.load(loadStartTimeMs.get())) {
                is CXResult.Success -> onBannerLoaded(result.value, previousAuctionId)
                is CXResult.Failure -> onBannerLoadFailed(result.error)
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation stops the load instead of being reported to the
            // listener as a failed load.
            throw e
        } catch (e: Exception) {
            logger.e("Unexpected error during banner load", e)
            onBannerLoadFailed(e.toCloudXError())
        }
    }

    /**
     * Optimistic-loading variant of [doLoadBanner]. Emits [CloudXAdViewListener.onAdLoaded] as
     * soon as a candidate is accepted, then wires events to the wrapper once its creative
     * finishes loading ([currentBannerShown] flips true only on a genuine impression).
     *
     * The creative-load await runs on a job owned by [scope], so [destroy] cancels it; a
     * wrapper that never became the current banner is destroyed when that job ends.
     */
    private suspend fun loadBannerOptimistic(previousAuctionId: String?) {
        val outcome = try {
            adLoader.loadOrOptimistic(scope, loadStartTimeMs.get())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e("Unexpected error during optimistic banner load", e)
            onBannerLoadFailed(e.toCloudXError())
            return
        }

        when (outcome) {
            is AdLoader.OptimisticOutcome.Blocking -> {
                when (val result = outcome.result) {
                    is CXResult.Success -> onBannerLoaded(result.value, previousAuctionId)
                    is CXResult.Failure -> onBannerLoadFailed(result.error)
                }
            }

            is AdLoader.OptimisticOutcome.Optimistic -> {
                val banner = outcome.wrapper
                val pending = outcome.pendingLoad
                logger.i("Optimistic: onAdLoaded fired at fill (${banner.networkName}); creative load continues in background")
                notifyLoaded(banner, previousAuctionId)

                // Background watcher on the manager scope. On success it wires the banner into
                // the view and observes its events; on failure it drops the fill.
                optimisticJob = scope.launch {
                    var wired = false
                    try {
                        when (val result = pending.await()) {
                            is CXResult.Success -> {
                                logger.i("Optimistic: background creative load resolved; wiring events for real impression")
                                // Same attach, destroy, observe order as onBannerLoaded.
                                banner.attachToAdViewContainer()
                                destroyCurrentBanner()
                                observeBannerEvents(banner)
                                wired = true
                            }

                            is CXResult.Failure -> {
                                logger.w("Optimistic banner background load failed; dropping fill")
                            }
                        }
                    } finally {
                        // Cancel the pending load, then — if this wrapper was never handed off
                        // to currentBanner — destroy it. Runs on cancellation too.
                        pending.cancel()
                        // A wrapper that became currentBanner is owned by destroyCurrentBanner
                        // from then on; destroying it here as well would tear down the live
                        // banner.
                        if (!wired && currentBanner !== banner) banner.destroy()
                    }
                }
            }
        }
    }

    private fun onBannerLoaded(newBanner: AdViewAdapterWrapper, previousAuctionId: String?) {
        // The new banner is attached before the old one is destroyed, and becomes currentBanner
        // only in observeBannerEvents; setting it earlier would make destroyCurrentBanner destroy
        // the new banner.
        newBanner.attachToAdViewContainer()
        destroyCurrentBanner()
        notifyLoaded(newBanner, previousAuctionId)
        observeBannerEvents(newBanner)
    }

    private fun notifyLoaded(banner: AdViewAdapterWrapper, previousAuctionId: String?) {
        // A successful load turns the visibility bypass off again, after a failure turned it on.
        bannerRefreshTimer.setBypassVisibilityCheck(false)
        // The new ad is loaded — purge the superseded auction's metrics-dedup entries.
        previousAuctionId?.let { adLoader.clearAuctionDedup(it) }
        recordMethodLoad()
        listener?.onAdLoaded(banner.toDto())
    }

    private fun onBannerLoadFailed(error: CloudXError) {
        bannerRefreshTimer.setBypassVisibilityCheck(true) // bypass on missing ad.
        recordMethodLoad(error)
        listener?.onAdLoadFailed(adUnitId, error)
    }

    private fun recordMethodLoad(error: CloudXError? = null) {
        // getAndSet(0) consumes the start time, so a second result for the same load records
        // nothing; loop-driven loads that never went through load() leave it at 0 and are skipped.
        val start = loadStartTimeMs.getAndSet(0)
        if (start <= 0L) return
        val auction = adLoader.lastAuctionSnapshot
        metricsTelemetryTracker.track(
            TelemetryMetric.MethodLoad(
                durationMs = timeProvider.uptimeMillis() - start,
                auctionContext = auction.context,
                auctionPayload = auction.auctionPayload,
                error = error?.toTelemetryError(),
            ),
        )
    }

    override fun destroy() {
        // Cancelled first so no event collector or load coroutine touches the listeners or banner
        // while they are cleared.
        scope.cancel()
        listener = null
        revenueListener = null
        // Without an auction id this clears dedup entries for all auctions.
        adLoader.clearAuctionDedup()
        destroyCurrentBanner()
        bannerRefreshTimer.destroy()
    }

    fun setListener(listener: CloudXAdViewListener?) {
        this.listener = listener
    }

    fun setRevenueListener(revenueListener: CloudXAdRevenueListener?) {
        this.revenueListener = revenueListener
    }

    fun stopAutoRefresh() {
        logger.i("Stopping auto-refresh")
        bannerRefreshTimer.pause()
    }

    fun startAutoRefresh() {
        logger.i("Starting auto-refresh")
        // If an optimistic fill is still pending, cancel its background wire-up:
        // from here the refresh loop owns the next load.
        optimisticJob?.cancel()
        optimisticJob = null
        bannerRefreshTimer.resume()

        // Auto-refresh is already running, no need to start a new loop
        if (refreshJob?.isActive == true) return

        startRefreshLoop()
    }

    internal fun startRefreshLoop() {
        // Cancelling the old loop and any pending optimistic wire-up keeps at most one producer of
        // banners at a time.
        refreshJob?.cancel()
        optimisticJob?.cancel()
        optimisticJob = null
        refreshJob = scope.launch {
            // Stop here if the scope was already cancelled.
            ensureActive()

            // request first ad right away
            var timerMark = TimeSource.Monotonic.markNow()
            loadBanner()
            while (true) {
                val refreshDuration = timerMark.elapsedNow()
                // timerMark is taken just before loadBanner, so this measures only the preceding
                // load, not the wait.
                metricsTelemetryTracker.track(TelemetryMetric.BannerRefresh(refreshDuration))

                logger.d("Banner refresh scheduled in ${refreshSeconds}s")
                // For example, refreshSeconds = 30 gives a 30000 ms wait.
                bannerRefreshTimer.awaitTimeout(milliseconds = refreshDelayMillis)
                // Stops here if the scope was cancelled while waiting, before another load starts.
                ensureActive()
                timerMark = TimeSource.Monotonic.markNow()
                loadBanner()
            }
        }
    }

    /**
     * Clears a current banner and its inner loading state.
     * Does not interrupt refresh loop.
     */
    internal fun destroyCurrentBanner() {
        eventObserverJob?.cancel()
        eventObserverJob = null
        currentBanner?.let { banner ->
            logger.d("Destroying current banner")
            banner.destroy()
        }
        currentBanner = null
    }

    internal fun observeBannerEvents(banner: AdViewAdapterWrapper) {
        logger.d("Observing new banner")
        currentBanner = banner
        // Reset for every new banner so load() can serve it from cache until its own impression
        // arrives.
        currentBannerShown = false
        eventObserverJob?.cancel()
        eventObserverJob = scope.launch {
            launch {
                banner.event.filter { it == AdViewAdapterWrapperEvent.Impression }
                    .collect {
                        logger.i("Banner impression")
                        currentBannerShown = true
                        AdRevenueDispatcher.dispatch(banner.toDto(), revenueListener)
                    }
            }

            launch {
                banner.event.filter { it == AdViewAdapterWrapperEvent.Click }
                    .collect {
                        logger.i("Banner clicked by user")
                        listener?.onAdClicked(banner.toDto())
                    }
            }

            launch {
                banner.event.filter { it == AdViewAdapterWrapperEvent.Expanded }
                    .collect {
                        logger.i("Banner expanded")
                        listener?.onAdExpanded(banner.toDto())
                    }
            }

            launch {
                banner.event.filter { it == AdViewAdapterWrapperEvent.Collapsed }
                    .collect {
                        logger.i("Banner collapsed")
                        listener?.onAdCollapsed(banner.toDto())
                    }
            }

            // Handle post-load errors by restarting the refresh cycle, so new ads are still requested.
            launch {
                // destroyCurrentBanner cancels eventObserverJob, the parent of this coroutine; the
                // calls after it still run because none of them suspend.
                val error = banner.lastErrorEvent.first { it != null }
                logger.w("Post-load banner error detected: $error - restarting refresh cycle")
                // The failed banner's auction is not known here, so every dedup entry is cleared.
                adLoader.clearAuctionDedup()
                destroyCurrentBanner()
                startRefreshLoop()
            }
        }
    }
}
