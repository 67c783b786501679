/*
 * Keeps one PlacementController per configured ad unit, keyed by adUnitId, and drives them all
 * from a single coroutine loop on the given scope. The loop starts a load on every controller,
 * then wakes once a second and acts on each controller's FillState: it retries after backoff,
 * times out stalled loads, reloads idle or expired fills, and leaves permanent failures alone.
 * Callers take cached ads through acquireForLoad. shutdown cancels the loop before shutting the
 * controllers down.
 */
package io.cloudx.adapter.googlecommon

import android.os.SystemClock

import io.cloudx.sdk.CloudXLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class GooglePrefetchWorker(
    placements: List<PlacementConfig>,
    private val logger: CloudXLogger,
    private val scope: CoroutineScope,
    adLoaderFactory: AdLoaderFactory,
    private val clock: () -> Long = { SystemClock.elapsedRealtime() },
) {
    // associate keeps the last entry for a repeated adUnitId, so any earlier controller built for
    // that id cannot be reached.
    private val controllers: Map<String, PlacementController<*>> = placements.associate { cfg ->
        cfg.adUnitId to newController(cfg, logger, scope, adLoaderFactory, clock)
    }

    private var loopJob: Job? = null

    // Returns null when no controller is registered for adUnitId; otherwise the controller decides
    // the result.
    fun <T : Any> acquireForLoad(adUnitId: String, type: Class<T>): T? =
        controllers[adUnitId]?.acquireIfType(type)

    fun hasAdUnit(adUnitId: String): Boolean = controllers.containsKey(adUnitId)

    fun pauseAll() {
        controllers.values.forEach { it.pauseAdView() }
        logger.d("GooglePrefetchWorker pauseAll (${controllers.size})")
    }

    fun resumeAll() {
        controllers.values.forEach { it.resumeAdView() }
        logger.d("GooglePrefetchWorker resumeAll (${controllers.size})")
    }

    fun shutdown() {
        loopJob?.cancel()
        loopJob = null
        controllers.values.forEach { it.shutdown() }
        logger.d("GooglePrefetchWorker shutdown (${controllers.size} controllers)")
    }

    // Skips controllers of other formats and drops those whose currentFillEntry is null.
    fun snapshotFills(format: PlacementFormat): List<FillEntry> =
        controllers.values
            .filter { it.config.format == format }
            .mapNotNull { it.currentFillEntry() }

    fun start() {
        // Prevents a second polling loop from running over the same controllers.
        if (loopJob?.isActive == true) {
            logger.w("GooglePrefetchWorker.start() called while already running")
            return
        }

        loopJob = scope.launch {
            // Tick 1: kick off prefetch on every controller.
            for (ctrl in controllers.values) ctrl.startLoad()

            while (isActive) {
                delay(1_000L)
                val now = clock()
                for (ctrl in controllers.values) {
                    when (val s = ctrl.state) {
                        is FillState.Backoff -> if (now >= s.nextAttemptAtMs) {
                            ctrl.markBackoffElapsed()
                            ctrl.startLoad()
                        }
                        is FillState.Loading -> if (now - s.startedAtMs > LOAD_TIMEOUT_MS) {
                            ctrl.markLoadTimedOut()
                        }
                        is FillState.Idle -> ctrl.startLoad()
                        is FillState.Cached<*> ->
                            if (ctrl.markFillExpired()) ctrl.startLoad() else ctrl.maybeStartRefresh()
                        is FillState.PermanentFail -> Unit
                    }
                }
            }
        }
        logger.d("GooglePrefetchWorker started with ${controllers.size} placements")
    }

    private companion object {
        private const val LOAD_TIMEOUT_MS: Long = 61_000L
    }
}

private fun <T : Any> newController(
    cfg: PlacementConfig,
    logger: CloudXLogger,
    scope: CoroutineScope,
    adLoaderFactory: AdLoaderFactory,
    clock: () -> Long,
): PlacementController<T> = PlacementController(cfg, logger, scope, adLoaderFactory, clock)
