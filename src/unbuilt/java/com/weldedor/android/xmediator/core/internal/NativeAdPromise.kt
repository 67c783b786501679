/*
 * Hands out a native ad taken from the cache each time the primary loadable is requested,
 * destroying cached entries that are no longer ready. getPrimaryLoadable adopts the first ready
 * entry's loadable and request and marks that entry consumed. The secondary loadable and the
 * snapshot then return this stored state. If the cache yields nothing ready, the previous loadable
 * (initially NoLoadable) and request are kept.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class NativeAdPromise(
    private val cache: AdCache,
    var request: AdRequest2,
) : AdPromise {

    var loadable: Loadable = NoLoadable()
        private set

    override fun getPrimaryLoadable(): Loadable {
        findAvailableAd()?.let { cacheEntry ->
            loadable = cacheEntry.loadable
            cacheEntry.consume()
            this.request = cacheEntry.request
        }
        XMediatorLogger.debug(AdLogUtils.adRepoTag) { describeConsume(this) }
        return loadable
    }

    override fun getSecondaryLoadable() = loadable

    override fun getSnapshot() = request

    /**
     * Each popped entry is removed from the cache. An entry whose loadable is not a ready
     * NativeAdapter is destroyed and discarded, and the result is null only once pop runs out.
     */
    private fun findAvailableAd(): CacheEntry? {
        var cacheEntry = cache.pop()
        while (cacheEntry != null) {
            if ((cacheEntry.loadable as? NativeAdapter)?.isReady == true) {
                return cacheEntry
            } else {
                XMediatorLogger.warning(AdLogUtils.adRepoTag) { describeExpired(cacheEntry) }
                cacheEntry.loadable.destroy()
                cacheEntry = cache.pop()
            }
        }

        return cacheEntry
    }

    companion object {
        /**
         * Reports "Cache is empty" as true while the promise still holds a NoLoadable, that is,
         * when no ready ad has been adopted.
         */
        private fun describeConsume(m: NativeAdPromise) = "AdPromiseNative consume. Cache is empty = ${m.loadable is NoLoadable}"
        private fun describeExpired(entry: CacheEntry?) = " AdPromiseNative - no longer available $entry"
    }
}
