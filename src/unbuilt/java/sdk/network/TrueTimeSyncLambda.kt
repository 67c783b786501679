/*
 * Fetches the current time, then under WifiCache.lock evicts expired entries, restamps cacheKey,
 * trims the cache and flushes it.
 */
package sdk.network

suspend fun trueTimeSyncLambda(cacheKey: String) {
    val timestamp = WifiCache.trueTimeCollector.fetchTime().timestamp
    synchronized(WifiCache.lock) {
        WifiCache.evictExpired(timestamp)
        WifiCache.cache.remove(cacheKey)
        WifiCache.cache[cacheKey] = timestamp
        WifiCache.trimCache()
        WifiCache.flushCache()
    }
}
