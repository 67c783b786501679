/*
 * Turns ad repository callbacks, trim-memory notifications and garbage-collection notices into
 * named memory telemetry events. enqueue stamps each event with session uptime and the last trim
 * level, then puts it in a bounded channel that a coroutine launched on an IO-dispatched scope
 * reads. emit builds one JSON object from an event, a fresh memory snapshot and per-cache
 * statistics, and passes the string to eventSink. The store callbacks also update per-format
 * entries in cacheStats under a lock on its entries map.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class MemoryTelemetry(
    application: Application,
    scopeProvider: CoroutineScopeProvider,
    trackGarbageCollection: Boolean,
    startSampling: Boolean,
    val memoryReader: MemoryInfoProvider,
    val sessionClock: ElapsedTimer,
    val cacheStats: CacheStatsStore,
    val eventSink: (json: String) -> Unit
) : AdRepository {

    /**
     * Fills the injectable collaborators with defaults: a memory reader built from the
     * application, a new timer, an empty stats store, and a sink that logs each JSON string at
     * info level under AdRepository.category.
     */
    constructor(
        application: Application,
        scopeProvider: CoroutineScopeProvider,
        trackGarbageCollection: Boolean,
        startSampling: Boolean,
    ) : this(
        application = application,
        scopeProvider = scopeProvider,
        trackGarbageCollection = trackGarbageCollection,
        startSampling = startSampling,
        memoryReader = MemoryInfoProvider(application),
        sessionClock = ElapsedTimer(),
        cacheStats = CacheStatsStore(),
        eventSink = { json ->
            XMediatorLogger.info(AdRepository.category) { json }
        },
    )

    /**
     * SupervisorJob keeps a failure in one launched coroutine, such as sampling, from cancelling
     * the event loop.
     */
    private val scope = CoroutineScope(scopeProvider.ioDispatcher.value + SupervisorJob())
    val sampleIntervalMs = 60_000L // 1 minute
    /**
     * With DROP_OLDEST, trySend never suspends and does not fail on a full buffer; the 257th
     * pending event pushes out the oldest one instead.
     */
    val eventChannel =
        Channel<PendingEvent>(
            capacity = 256,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )

    /**
     * lastTrimLevel from this listener is read by enqueue for every event, not only trim events.
     */
    val componentCallbacks = MemoryTrimListener(application) { onTrimMemory(it) }
    /**
     * When tracking is off this stays null, so storeWithLoadable records nothing and AD_REMOVED
     * reports gc_tracked_count as -1.
     */
    val garbageCollectionTracker = if (trackGarbageCollection) {
        GarbageCollectionTracker(scope) { onGarbageCollected(it) }
    } else {
        null
    }

    /**
     * Kotlin runs initializers in declaration order, so scope, channel, listener and tracker all
     * exist before these coroutines start and callbacks are registered.
     */
    init {
        scope.launch { runEventLoop(this@MemoryTelemetry) }
        if (startSampling) scope.launch { runSampling(this@MemoryTelemetry) }
        componentCallbacks.register()
    }

    /**
     * Uptime and trim level are captured at enqueue time, so a backlog in the channel does not
     * shift them; memory and cache figures are added later, at emit time.
     */
    data class PendingEvent(
        val eventName: String,
        val uptimeSeconds: Long,
        val lastTrimLevel: Int,
        val fields: Map<String, Any?>
    )

    /**
     * removed_at_uptime_seconds is when the ad left the cache, while the event's own uptime is
     * when the collection notice arrived.
     */
    private fun onGarbageCollected(removed: GarbageCollectionTracker.RemovedAdRecord) {
        enqueue(
            "POST_GARBAGE_COLLECTOR", mapOf(
                "ad_id" to removed.adId,
                "network_name" to removed.networkName,
                "placement_id" to removed.placementId,
                "ad_cache_type" to removed.adCacheType,
                "removal_reason" to removed.removalReason,
                "removed_at_uptime_seconds" to removed.uptimeSeconds
            )
        )
    }

    /**
     * Carries no fields of its own; the trim level reaches the event only through
     * componentCallbacks.lastTrimLevel as read in enqueue.
     */
    private fun onTrimMemory(level: Int) {
        val fields = emptyMap<String, Any?>()
        enqueue("TRIM_MEMORY_RECEIVED", fields)
    }

    fun enqueue(eventName: String, fields: Map<String, Any?>) {
        // Integer division truncates: 125_900 elapsed milliseconds give 125 seconds.
        val uptimeSeconds = (sessionClock.clock() - sessionClock.startMillis) / 1000L
        val lastTrimLevel = componentCallbacks.lastTrimLevel

        // Event will be picked up by runEventLoop
        eventChannel.trySend(
            PendingEvent(
                eventName = eventName,
                uptimeSeconds = uptimeSeconds,
                lastTrimLevel = lastTrimLevel,
                fields = fields
            )
        )
    }

    fun emit(event: PendingEvent) {
        try {
            val json = JSONObject()

            // Base fields
            json.put("event_name", event.eventName)
            // Base fields go in first, so an event field, memory field or cache field with the
            // same key replaces them, since put overwrites.
            json.put("session_uptime_seconds", event.uptimeSeconds)
            json.put("last_trim_level", event.lastTrimLevel)
            // Known levels map to ComponentCallbacks2 constant names; -1 means no trim seen yet,
            // and any other value, such as 30, becomes UNKNOWN_30.
            json.put(
                "last_trim_level_name",
                when (val level = event.lastTrimLevel) {
                    -1 -> "NONE"
                    5 -> "TRIM_MEMORY_RUNNING_MODERATE"
                    10 -> "TRIM_MEMORY_RUNNING_LOW"
                    15 -> "TRIM_MEMORY_RUNNING_CRITICAL"
                    20 -> "TRIM_MEMORY_UI_HIDDEN"
                    40 -> "TRIM_MEMORY_BACKGROUND"
                    60 -> "TRIM_MEMORY_MODERATE"
                    80 -> "TRIM_MEMORY_COMPLETE"
                    else -> "UNKNOWN_$level"
                }
            )

            // Event-specific fields
            event.fields.forEach { (key, value) ->
                json.put(key, value ?: JSONObject.NULL)
            }

            // Add current memory state
            addMemoryFields(json)

            // Add cache stats
            addCacheStats(json)

            // The sink runs on the caller's thread and inside the try, so a throwing sink is
            // caught here too.
            eventSink.invoke(json.toString())
        } catch (e: Throwable) {
            // Any Throwable, including a failing snapshot or JSON error, drops just this event
            // with a debug log instead of propagating.
            XMediatorLogger.debug(AdRepository.category) {
                "Failed to emit memory telemetry event ${event.eventName}: $e"
            }
        }
    }

    /**
     * A failing snapshot falls back to MemorySnapshot.UNKNOWN, so every event keeps the same set
     * of memory keys.
     */
    fun addMemoryFields(json: JSONObject) {
        val snapshot = runCatching { memoryReader.snapshot() }
            .getOrDefault(MemorySnapshot.UNKNOWN)
        json.put("app_heap_max_mb", snapshot.appHeapMaxMb)
        json.put("app_heap_allocated_mb", snapshot.appHeapAllocatedMb)
        json.put("app_heap_used_mb", snapshot.appHeapUsedMb)
        json.put("app_heap_used_percent", snapshot.appHeapUsedPercent)
        json.put("native_heap_size_mb", snapshot.nativeHeapSizeMb)
        json.put("native_heap_allocated_mb", snapshot.nativeHeapAllocatedMb)
        json.put("sys_total_ram_mb", snapshot.sysTotalRamMb)
        json.put("sys_avail_ram_mb", snapshot.sysAvailRamMb)
        json.put("sys_avail_ram_percent", snapshot.sysAvailRamPercent)
        json.put("sys_threshold_mb", snapshot.sysThresholdMb)
        json.put("sys_is_low_memory", snapshot.sysIsLowMemory)
        json.put("sys_is_low_ram_device", snapshot.sysIsLowRamDevice)
        json.put("sys_memory_class_mb", snapshot.sysMemoryClassMb)
        json.put("sys_large_memory_class_mb", snapshot.sysLargeMemoryClassMb)
        json.put("device_ram_tier", snapshot.deviceRamTier)
    }

    fun addCacheStats(json: JSONObject) {
        var total = 0
        // Hyphens become underscores in key names, so a summary key like rewarded-video yields
        // cache_rewarded_video_count and its siblings.
        cacheStats.summaries().forEach { (key, stats) ->
            val fieldKey = key.replace('-', '_')
            json.put("cache_${fieldKey}_count", stats.count)
            json.put("cache_${fieldKey}_min", stats.min)
            json.put("cache_${fieldKey}_max", stats.max)
            json.put("cache_${fieldKey}_state", stats.state.name)
            total += stats.count
        }
        // Sum of every summary's count; with no summaries it is 0.
        json.put("cache_total_ads_count", total)
    }

    /**
     * Shared by AD_ADDED and AD_REMOVED so both describe an ad with the same keys.
     */
    private fun adFields(item: CacheItemInfo, format: AdFormat3): Map<String, Any?> {
        val ad = item.ad
        val ecpm = ad.ecpm
        val priority = ad.details.priority
        return mapOf(
            "ad_cache_type" to format.toString(),
            "ad_id" to item.ad.details.adId,
            "network_name" to item.ad.details.networkName,
            "placement_id" to item.placement.placementId,
            "ecpm" to ecpm,
            "priority" to priority
        )
    }

    /**
     * Only records the block and timeout in the format's stats entry; nothing runs the block or
     * emits an event here.
     */
    override fun storeWithTimeout(
        format: AdFormat3,
        timeoutMs: Int,
        block: () -> Unit
    ) {
        val key = format.toString()
        // Read-modify-write under the same lock as store, so concurrent updates to one format's
        // entry don't lose each other's fields.
        synchronized(cacheStats.entries) {
            val entry = cacheStats.entries[key]
            cacheStats.entries[key] = (entry ?: CacheStatsStore.CacheStatsEntry())
                .copy(pendingBlock = block, timeoutMs = timeoutMs)
        }
    }

    /**
     * Formats are joined with commas, so two formats give a two-part string and a count of 2; an
     * empty list gives a count of 0.
     */
    override fun storeAll(formats: List<AdFormat3>) {
        val formatsStr = formats.joinToString(",") { it.toString() }
        enqueue(
            "REPOSITORY_INIT", mapOf(
                "configured_ad_cache_types" to formatsStr,
                "configured_ad_cache_types_count" to formats.size
            )
        )
    }

    /**
     * Keeps only the minimum cache size and placement counts in the stats entry; the maximum size
     * appears only in the event.
     */
    override fun store(format: AdFormat3, config: ResponseConfig) {
        val key = format.toString()
        val eagerSize = config.eagerPlacements.size
        val lazySize = config.lazyPlacements.size
        val minCacheSize = config.cacheSize.min
        // copy preserves pendingBlock and timeoutMs that storeWithTimeout may have set earlier,
        // and a missing entry starts from defaults.
        synchronized(cacheStats.entries) {
            val entry = cacheStats.entries[key]
            cacheStats.entries[key] = (entry ?: CacheStatsStore.CacheStatsEntry())
                .copy(minCacheSize = minCacheSize, eagerCount = eagerSize, lazyCount = lazySize)
        }

        // Enqueued after the lock is released, so the channel send never happens while holding
        // cacheStats.entries.
        enqueue(
            "CACHE_CONFIGURED", mapOf(
                "ad_cache_type" to format.toString(),
                "config_eager_placements" to config.eagerPlacements.size,
                "config_lazy_placements" to config.lazyPlacements.size,
                "config_min_cache_size" to config.cacheSize.min,
                "config_max_cache_size" to config.cacheSize.max
            )
        )
    }

    override fun storeValue(format: AdFormat3, item: CacheItemInfo) {
        enqueue(
            "AD_ADDED", adFields(item, format)
        )
    }

    override fun storeWithLoadable(
        format: AdFormat3,
        item: CacheItemInfo,
        reason: CacheEvent,
        loadable: Loadable?
    ) {
        // Tracking needs both a non-null loadable and an enabled tracker; AD_REMOVED is enqueued
        // either way.
        loadable?.let {
            garbageCollectionTracker?.let { tracker ->
                val details = item.ad.details
                // The record holds only strings and a number, not the loadable, so it does not
                // keep the ad alive; uptime uses the same formula as enqueue.
                val record = GarbageCollectionTracker.RemovedAdRecord(
                    adId = details.adId,
                    networkName = details.networkName,
                    placementId = item.placement.placementId,
                    adCacheType = format.toString(),
                    removalReason = reason.name,
                    uptimeSeconds = (sessionClock.clock() - sessionClock.startMillis) / 1000L
                )
                // Tracked until the loadable is garbage collected
                tracker.trackedAds[WeakReference(it, tracker.referenceQueue)] = record
            }
        }

        // gc_tracked_count is read after the new weak reference is added, so it includes this ad.
        enqueue(
            "AD_REMOVED", adFields(item, format) + mapOf(
                "removal_reason" to reason.name,
                "gc_tracked_count" to (garbageCollectionTracker?.trackedAds?.size ?: -1)
            )
        )
    }
}
