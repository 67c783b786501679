/*
 * Keeps server-bidding waterfall instances in a size-limited cache and hands out its head only
 * when that head is at least as good as a caller's threshold. addInstances puts server-bidding
 * entries into the cache and queues the rest, along with whatever the size limit trims, in a
 * discarded queue. A later setFloor reports every queued instance to the reporter, using the floor
 * as its ecpm, and then empties the queue. Both steps do nothing while the instance caching toggle
 * is off. findAd locks on this object, while discarded is a concurrent queue shared by
 * addInstances and setFloor.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * findAd only ever compares cache.first(), so which entry callers receive depends on the order
 * that cache keeps.
 */
internal class InstanceCache(
    private val cache: StopReason<CacheEntry>,
    private val reporter: ArrayStorage,
    private val sizeLimit: Int
) : ViewFilter {

    // Instances left out of the cache, reported on the next setFloor call.
    private val discarded = ConcurrentLinkedQueue<WaterfallInstanceResolutionInfo>()

    override fun findAd(threshold: InstanceValue): CacheEntry? = synchronized(this) {
        // A null first() means the cache is empty; the run branch below logs this and returns null
        // without popping.
        cache.first()?.let { peek ->
            val peekPriority = InstanceValue(
                peek.resolution.adapterConfiguration.ecpm,
                peek.resolution.adapterConfiguration.priority
            )
            // Priority decides first and ecpm only breaks ties. With a threshold priority of 1 and
            // a head priority of 2, compareTo gives -1 and the negation gives 1, so the head is
            // refused.
            val monetaryDiff = -threshold.priority.compareTo(peekPriority.priority)
            // With equal priorities, a threshold ecpm of 2.0 against a head ecpm of 1.5 gives 1
            // and the head is refused, while a head ecpm of 2.5 gives -1 and the head is taken.
            val diff = if (monetaryDiff == 0) threshold.ecpm.compareTo(peekPriority.ecpm) else monetaryDiff
            // A diff of 0, meaning equal priority and equal ecpm, falls through, so ties go to the
            // cached entry.
            if (diff > 0) {
                logInfo("peekValue ${peek.resolution.adapterConfiguration.name}/$peekPriority not better than $threshold")
                return null
            }
            cache.pop().also {
                logPeek(it, threshold)
            }
        } ?: run {
            logInfo("Cache is empty, not better than $threshold")
            null
        }
    }

    /**
     * Not synchronized, and it reads ecpm and priority from each entry's value rather than from
     * adapterConfiguration as findAd does.
     */
    override fun getAll(): List<CacheInfo> {
        return cache.getAll().map {
            CacheInfo(
                it.resolution.adapterConfiguration.id,
                it.resolution.adapterConfiguration.name,
                it.value.ecpm,
                it.value.priority
            )
        }
    }

    /**
     * With the toggle off it returns false right away, so nothing is cached or queued for
     * reporting. Otherwise the result is whatever cache.addAll returns.
     */
    override fun addInstances(instances: ArrayList<CacheEntry>): Boolean {
        if (!XMediatorToggles.isInstanceCachingEnabled) {
            return false
        }
        val (cacheable, noCacheable) = instances.partition { it.resolution.adapterConfiguration.serverBidding }
        return if (cacheable.isEmpty()) {
            logInfo("No configurations to add.")
            false
        } else {
            logInfo("Before adding, cache is ${cache.size()}/$sizeLimit")
            logAdding(cacheable)
            val added = cache.addAll(cacheable)
            logInfo("After adding, cache is ${cache.size()}/$sizeLimit")
            added
        }.also {
            // The also block runs whether or not anything was cacheable, so non-server-bidding
            // entries are always queued for reporting.
            discardInstances(noCacheable, "NonCacheable")
            // The drain runs after addAll, so the new entries count towards sizeLimit; any entries
            // drainTo hands back are queued under the SizeLimit trigger.
            discardInstances(cache.drainTo(sizeLimit), "SizeLimit")
        }
    }

    private fun logAdding(instances: List<CacheEntry>) {
        val instancesLog = instances.joinToString(" | ") {
            describeInstance(it)
        }
        logInfo("adding ${instances.size} instances $instancesLog")
    }

    /**
     * A missing origin or status is printed as "null" in the middle of the description.
     */
    private fun describeInstance(it: CacheEntry) =
        "${it.resolution.adapterConfiguration.name}-${it.resolution.origin?.status?.value} : ${it.resolution.adapterConfiguration.ecpm}"

    /**
     * An early return leaves the discarded queue untouched, so those entries wait for a later call
     * that has a non-null floor.
     */
    override fun setFloor(floor: Float?) {
        if (!XMediatorToggles.isInstanceCachingEnabled) {
            XMediatorLogger.debug(Category.instanceCache) { cachingDisabledMessage() }
            return
        }

        if (floor == null) {
            XMediatorLogger.debug(Category.instanceCache) { nullEcpmMessage() }
            return
        }

        // Every queued instance is reported with the same floor instead of its own ecpm; for
        // example, two queued instances and a floor of 1.2 give two CachedInstance values, each
        // with ecpm 1.2.
        val pendingResult = discarded.toList().map {
            CachedInstance(
                adapterId = it.adapterConfiguration.id,
                ecpm = floor,
                params = it.adapterConfiguration.notifyParams
            )
        }
        // Emptying the queue after building the report keeps the next setFloor from sending these
        // entries again.
        discarded.clear()
        // The reporter is called even when nothing was queued, in which case it receives an empty
        // list.
        reporter.setAll(ArrayList(pendingResult))
    }

    private fun discardInstances(
        instances: List<CacheEntry>,
        trigger: String
    ) {
        when {
            instances.isEmpty() -> logInfo("No discarded instances to report for trigger: $trigger")
            else -> {
                logInfo("${instances.size} discarded instances candidates to be reported for trigger: $trigger")
                instances.map { it.resolution }
                    .filter {
                        // An origin of null counts as not loaded, so that instance is queued; only
                        // ALREADY_LOADED entries are kept out.
                        if (it.origin?.status == ResolutionStatus.ALREADY_LOADED) {
                            XMediatorLogger.debug(Category.instanceCache) { alreadyLoadedMessage(it) }
                            false
                        } else {
                            true
                        }
                    }
                    .takeIf(List<WaterfallInstanceResolutionInfo>::isNotEmpty)?.let { discard ->
                        logInfo("Adding to discarded list: ${discard.joinToString(",", "[", "]") { describeDiscarded(it) }}")
                        // Only the resolution info is kept, which is all setFloor needs to build a
                        // CachedInstance.
                        discarded.addAll(discard)
                    } ?: logInfo("No instances to discard")
            }
        }
    }

    private companion object {
        private fun describeDiscarded(it: WaterfallInstanceResolutionInfo) =
            "${it.adapterConfiguration.id}:${it.adapterConfiguration.name}"

        private fun alreadyLoadedMessage(it: WaterfallInstanceResolutionInfo): String =
            "Won't discard ${it.adapterConfiguration.name} because of already loaded"

        private fun nullEcpmMessage() =
            "Won't report discarded instances, success ecpm is null."

        private fun cachingDisabledMessage() = "Won't report discarded instances, toggle is off."
    }

    /**
     * Also prints "no found" and null values when it is given null.
     */
    private fun logPeek(it: CacheEntry?, threshold: InstanceValue) {
        val name = it?.resolution?.adapterConfiguration?.name
        val peek = it?.resolution?.adapterConfiguration?.let { InstanceValue(it.ecpm, it.priority) }
        val found = it?.run { "found" } ?: "no found"
        logInfo("peekValue $name/$peek $found better than $threshold")
    }

    private fun logInfo(message: String) {
        XMediatorLogger.info(Category.instanceCache) { formatLog(message) }
    }

    /**
     * The cache name prefix tells apart the log lines of several caches that share the
     * instanceCache category.
     */
    private fun formatLog(message: String) = "${cache.name} -> $message "
}
