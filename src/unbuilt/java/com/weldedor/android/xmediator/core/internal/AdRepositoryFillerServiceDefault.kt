/*
 * Keeps an ad placement's cache filled by choosing which adapter keys to load and when to retry.
 * Calls to fill and release, and the cache observer callbacks, all pass through serialExecutor and
 * change one FillManager, which holds each key's state and priority. fillAvailable picks keys that
 * fit the free parallel slots, marks them RUNNING and launches a load for each. When nothing can
 * go out, it schedules a retry timer from the manager's backoff delay. Load results move the key
 * back to IDLE with a new priority and publish the state, and start must run to swap in the real
 * config.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class AdRepositoryFillerServiceDefault(
    placement: AdPlacement,
    private val fillProcess: PlacementLoader,
    private val repositoryCallback: FillerCallback,
    dispatcherProvider: DispatcherProvider,
    private val logger: ForegroundWatcher,
    cache: AdCache,
) : AdRepositoryFillerService, AdCache.AdCacheObserver {

    /**
     * Placeholder manager with empty lists, zero cache and concurrency limits and this placement,
     * used until start builds one from the real config; the toggle picks the delay source the same
     * way start does.
     */
    private var manager = BackoffPolicy(1000L, 2, 2).let { backoffPolicy ->
        FillManager(
            config = AdConfig(
                emptyList(),
                emptyList(),
                CacheLimits(0, 0),
                backoffPolicy,
                ConcurrencyLimit(0),
                placement,
            ),
            cache = repositoryCallback.adCache,
            storage = repositoryCallback.placement,
            timeSupplier =
                if (XMediatorToggles.retryTimeSupplierSingleIncrementEnabled) {
                    Backoff(backoffPolicy)
                } else {
                    BackoffTimer(backoffPolicy)
                },
        )
    }

    private val retryService = FillerHelpers.createFiller(
        dispatcherProvider,
        placement,
        logger,
    )

    private val serialExecutor = SemaphoreLimiter()
    private val secondaryExecutor = SemaphoreLimiter()
    /**
     * A lambda, so the toggle is read at each fill that arrives before start rather than once at
     * construction.
     */
    private val deferredStartCheck: () -> Boolean = { XMediatorToggles.isAdRepositoryDeferredStartEnabled }
    private val tag = "$placement(filler)"

    private val scope = CoroutineScope(SupervisorJob() + dispatcherProvider.ioDispatcher)
    private val started = AtomicBoolean(false)
    /**
     * Keys from fill calls that arrived before start while deferred start is on; they are read and
     * changed only inside serialExecutor, and start replays them in order and then clears them. A
     * key sent twice is queued twice.
     */
    private val pendingFills = mutableListOf<String>()

    init {
        // Registers for the expiry and removal callbacks, each of which invalidates the key and
        // tries to fill again.
        cache.addObserver(this)
    }

    private suspend fun fillAvailable() {
        // Stops any waiting retry first, so a timer scheduled earlier does not fire on top of this
        // pass.
        retryService.onCancel?.invoke("RetryService is canceled")
        for (timer in retryService.timers) {
            timer.cancel()
        }
        val targets: List<String>? = if (manager.active.get()) {
            val freeSlots = manager.config.concurrency.maxParallel -
                manager.entries.values.count { it.state == FillManager.State.RUNNING }
            val cached = manager.cache.getAll()
            // Example: maxParallel 3 with one RUNNING entry gives freeSlots 2. With 0 slots, or
            // with the cache already at limits.max, nothing is picked and a retry is scheduled
            // instead.
            if (freeSlots > 0 && cached.size < manager.config.limits.max) {
                // Lowest priority among the loads already running
                val lowest = manager.entries.values
                    .filter { it.state == FillManager.State.RUNNING }
                    .minOfOrNull { it.priority } ?: FillManager.Priority.NONE
                // Picks in this order: HIGH entries, then entries outranking the lowest running
                // one, then NO_FILL while the cache is under limits.min, then FAILED. The last two
                // are tried only when they outrank that lowest running priority.
                val selected = manager.selectWith(FillManager.Priority.HIGH, cached)
                    ?: manager.selectOutranking(lowest, cached)
                    ?: run {
                        var next: List<FillManager.Entry>? = null
                        if (FillManager.Priority.NO_FILL > lowest && cached.size < manager.config.limits.min) {
                            next = manager.selectWith(FillManager.Priority.NO_FILL, cached)
                        }
                        if (next == null && FillManager.Priority.FAILED > lowest) {
                            next = manager.selectWith(FillManager.Priority.FAILED, cached)
                        }
                        // Retries only go out once the backoff has run down
                        if (next == null || manager.timeSupplier.currentDelay() != 0L) null else next
                    }
                if (selected != null) {
                    // Only as many as there are free slots go out; for example, five candidates
                    // and two slots dispatch the first two.
                    val batch = selected.take(freeSlots)
                    for (entry in batch) {
                        // Marking these RUNNING before launch makes the next pass count them
                        // against maxParallel.
                        manager.entries[entry.key] =
                            entry.copy(state = FillManager.State.RUNNING, updatedAt = manager.clock.now())
                    }
                    manager.onDispatched(cached)
                    batch.map { it.key }
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            null
        }
        if (targets != null) {
            targets.forEach { adapterKey ->
                scope.launch {
                    refill(adapterKey)
                }
            }
        } else {
            // Reached when the manager is inactive, when no slot or cache room is free, or when
            // nothing was selected.
            awaitRetry()
        }
    }

    private suspend fun replayPending() {
        if (pendingFills.isEmpty()) return
        AdLogUtils.logInfo(tag) {
            "replaying ${pendingFills.size} pending fills"
        }
        pendingFills.forEach { key ->
            manager.loadPending(key)
        }
        pendingFills.clear()
    }

    private suspend fun awaitRetry() {
        // If the manager gives no delay, no retry is scheduled.
        val delayTime = manager.nextDelay() ?: return
        scheduleRetry(delayTime)
    }

    private fun scheduleRetry(delay: Duration) {
        AdLogUtils.logInfo(tag) {
            "waiting to retry ${delay.toString(DurationUnit.SECONDS, 2)} seconds"
        }
        val retry: suspend () -> Unit = { fillAvailable() }
        val timer = RetryTimer(retryService.scope.coroutineContext)
        timer.start(delay.inWholeMilliseconds) {
            // The timer drops itself from the list before running the retry pass.
            retryService.timers.remove(timer)
            retry()
        }
        retryService.timers.add(timer)
        // Keep the timer paused while retrying is not allowed
        if (!retryService.inForeground ||
            XMediatorToggles.isNetworkAwareRetryEnabled && !retryService.networkAvailable
        ) {
            timer.enabled = false
            // The timer stays in retryService.timers with its job cancelled.
            timer.job?.cancel()
        }
    }

    /**
     * Expiry also calls manager.expire after invalidating, unlike onRemoved. Both launch, so the
     * cache callback returns before the work runs.
     */
    override fun onExpired(item: AdCacheEntry.Item) {
        scope.launch {
            serialExecutor.execute("") {
                manager.invalidate(item.ad.adapterKey)
                manager.expire(item.ad.adapterKey)
                fillAvailable()
            }
        }
    }

    override fun onRemoved(item: AdCacheEntry.Item) {
        scope.launch {
            serialExecutor.execute("") {
                manager.invalidate(item.ad.adapterKey)
                fillAvailable()
            }
        }
    }

    override fun toString(): String = "AdRepositoryFillerServiceDefault"

    /**
     * Runs the load through serialExecutor, so each launched refill waits its turn behind other
     * filler work.
     */
    private suspend fun refill(adapterKey: String) {
        serialExecutor.execute("") { refillInternal(adapterKey) }
    }

    /**
     * The manager is replaced before the serialized block. started is set and queued keys are
     * replayed inside that block, so they load against the new config.
     */
    override suspend fun start(config: AdConfig) {
        AdLogUtils.logInfo(tag) {
            "start filler with $config"
        }
        manager = FillManager(
            config = config,
            cache = repositoryCallback.adCache,
            storage = repositoryCallback.placement,
            timeSupplier =
                if (XMediatorToggles.retryTimeSupplierSingleIncrementEnabled) {
                    Backoff(config.backoffPolicy)
                } else {
                    BackoffTimer(config.backoffPolicy)
                },
        )
        serialExecutor.execute("") {
            started.set(true)
            replayPending()
        }
    }

    override suspend fun fill(adapterKey: String) {
        serialExecutor.execute("") { fillInternal(adapterKey) }
    }

    /**
     * Same steps as onRemoved, but the caller suspends until they finish.
     */
    override suspend fun release(adapterKey: String) {
        serialExecutor.execute("") {
            manager.invalidate(adapterKey)
            fillAvailable()
        }
    }

    /**
     * Three cases: after start the key loads now; before start with deferred start off it also
     * loads now; otherwise it waits in pendingFills.
     */
    private suspend fun fillInternal(adapterKey: String) {
        if (!started.get()) {
            if (!deferredStartCheck.invoke()) {
                manager.loadPending(adapterKey)
                return
            }
            pendingFills += adapterKey
            return
        }

        manager.loadPending(adapterKey)
    }

    private suspend fun refillInternal(adapterKey: String) {
        fillProcess.invoke(
            adapterKey = adapterKey,
            onLoad = { key -> onFillLoaded(key) },
            onError = { key, error -> onFillFailed(key, error) },
        )
    }

    /**
     * Only an entry still RUNNING becomes IDLE with NORMAL priority. A missing entry, or one
     * already moved on, is left alone, and the state is published either way.
     */
    private suspend fun onFillLoaded(adapterKey: String) {
        AdLogUtils.logInfo(tag) {
            "load success $adapterKey"
        }
        manager.entries[adapterKey]
            ?.takeIf { it.state == FillManager.State.RUNNING }
            ?.let {
                manager.entries[adapterKey] = it.copy(
                    state = FillManager.State.IDLE,
                    priority = FillManager.Priority.NORMAL,
                    updatedAt = manager.clock.now(),
                )
            }
        manager.publishState()
    }

    /**
     * Non-retryable errors, and retryable ones with retry enabled, go to manager.failure. With
     * retry disabled, the entry is parked as NO_FILL and the backoff is increased.
     */
    private suspend fun onFillFailed(adapterKey: String, error: AdError) {
        AdLogUtils.logInfo(tag) {
            "load failure $adapterKey with error $error"
        }
        when (error) {
            is AdError.Retryable -> {
                if (manager.retryEnabled()) {
                    manager.failure(adapterKey)
                } else {
                    manager.entries[adapterKey]
                        ?.takeIf { it.state == FillManager.State.RUNNING }
                        ?.let {
                            manager.entries[adapterKey] = it.copy(
                                state = FillManager.State.IDLE,
                                priority = FillManager.Priority.NO_FILL,
                                updatedAt = manager.clock.now(),
                            )
                        }
                    manager.timeSupplier.increase()
                    manager.publishState()
                }
            }
            else -> {
                manager.failure(adapterKey)
            }
        }
    }
}
