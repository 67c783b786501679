/*
 * Serves fullscreen ads from several per-placement caches. preload asks the filler service to fill
 * caches. getAd suspends until some cache reports an added item, and it does this through one
 * observer registered on every cache before a fill for the request's name is launched. On the
 * first usable item, the observer prefers the primary provider's cache and otherwise lets the
 * PromiseSelector choose a placement from the rule configs. It then builds a promise with
 * IafAdPromiseFactory, unregisters itself from all caches and resumes the caller.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.wrapCallback
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class IafFullscreenAdRepository(
    private val primaryProvider: AdPlacement,
    private val cache: AdRepositoryFillerService,
    private val instances: LinkedHashMap<AdPlacement, AdCache>,
    rawStrategies: LinkedHashMap<AdPlacement, AdCache>,
    private val strategies: List<IafConfig.RuleConfig>,
    dispatchers: DispatcherProvider,
    uuidGenerator: UuidGenerator,
    configService: ViewabilityConfigService,
) : AdRepository3 {
    private val name: String = "$primaryProvider(IAFFullscreenAdRepositoryService)"
    /**
     * SupervisorJob keeps one failed launched fill from cancelling other work in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.io)
    private val loader: IafAdPromiseFactory =
        IafAdPromiseFactory(
            primaryProvider,
            instances,
            rawStrategies,
            scope,
            uuidGenerator,
            configService,
            dispatchers,
        )

    companion object {
        // Read through a getter, so every access sees the toggle's current value.
        private val requireTargetValue: Boolean
            get() = XMediatorToggles.isIAFForceRequireTargetValueEnabled

        private fun startMessage() = "#start"

        private fun getAdMessage(adRequest: AdRequest2) = "#getAd $adRequest"

        private fun closeMessage(everything: String) = "#onClose $everything"
    }

    override suspend fun preload(adConfiguration: AdConfiguration) {
        logDebug(name,::startMessage)
        cache.fill(adConfiguration)
    }

    override suspend fun getAd(adRequest: AdRequest2): Either<AdError2, AdPromise> {
        logDebug(name) { getAdMessage(adRequest) }
        return wrapCallback { onResumeWithAdPromise ->
            MultiAdCacheObserver(instances) { promise -> onResumeWithAdPromise.resume(promise.success()) }
                .also {
                    // The observer is added before the fill at the next step starts, so items
                    // added by that fill are observed.
                    instances.values.forEach { loader -> loader.addObserver(it) }
                }

            // The fill runs in the repository's own scope, not in the caller's coroutine.
            scope.launch { cache.fillFor(adRequest.name) }
        }
    }

    override suspend fun onClose(everything: String) {
        logDebug(name) { closeMessage(everything) }
    }

    private inner class MultiAdCacheObserver(
        private val observers: LinkedHashMap<AdPlacement, AdCache>,
        private val callback: (AdPromise) -> Unit,
    ) : AdCache.AdCacheObserver {
        /**
         * Ensures the callback fires at most once, even when several caches report additions
         * concurrently.
         */
        private val notified = AtomicBoolean(false)
        override fun onAdded(cacheItemInfo: CacheItem.CacheItemInfo) {
            if (notified.get()) return
            // Snapshots the items of every cache and keeps only placements that have at least one.
            val availableCaches = instances
                .mapValues { it.value.getAll() }
                .filter { (_,loader) -> loader.isNotEmpty() }

            // The primary provider wins when it has items; otherwise the strategies pick the placement.
            val cacheInfo = availableCaches[primaryProvider]?.firstOrNull()
                ?: selector.select(strategies, null, availableCaches)
                    ?.placements?.firstOrNull()
                    ?.let { availableCaches[it] }
                    ?.firstOrNull()

            // When no item is chosen, the observer stays registered and retries on the next
            // addition. compareAndSet lets only one thread create the promise.
            if (cacheInfo != null && notified.compareAndSet(false, true)) {
                val promise = loader.createPromise(cacheInfo, strategies)
                // Deregisters from every cache before resuming, so later additions no longer reach
                // this finished observer.
                observers.values.forEach { it.removeObserver(this) }
                callback(promise)
            }
        }

        override fun toString(): String = "MultiAdCacheObserver"
    }

    /**
     * Initialized at construction, before any cache event can call onAdded. The lambda re-reads
     * the toggle each time it is invoked.
     */
    private val selector = PromiseSelector { requireTargetValue }
}
