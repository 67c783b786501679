/*
 * Wraps another waterfall fetcher so that a first waterfall request for an app key and placement
 * pair is answered from the cache when an entry exists. Otherwise it asks the delegate and stores
 * a filtered copy of a successful body. Next-waterfall requests always go straight to the
 * delegate.
 */
package com.weldedor.android.xmediator.core.internal

import retrofit2.Response

/**
 * [WaterfallFetcher] that answers waterfall requests from a cache when possible and caches
 * the MEDIATION entries of successful responses. The caches are cleared when the session resets.
 */
class CachedWaterfallFetcher(
    private val delegate: WaterfallFetcher,
    cache: PlacementCache,
    ttl: PlacementCache,
    sessionTracker: SessionTracker,
) : WaterfallFetcher, SessionListener {
    private val cache: WaterfallCache = cache
    private val ttl: WaterfallCacheTtl = ttl

    init {
        sessionTracker.listeners.add(this)
    }

    override fun onSessionReset() {
        cache.clear()
        ttl.clear()
    }

    override suspend fun fetchWaterfall(
        request: WaterfallRequest,
        appKey: String,
        placementId: String,
    ): Response<WaterfallResponse> {
        val key = WaterfallCacheKey(appKey, placementId)
        val cached = cache.getWaterfall(key)
        if (cached != null) {
            // On a cache hit the delegate is never called, and the stored body comes back as a
            // successful response still marked with the source set when it was cached.
            return Response.success(cached)
        }

        val response = delegate.fetchWaterfall(request, appKey, placementId)
        if (response.isSuccessful) {
            // A missing or non-numeric TTL header is passed on as null.
            ttl.setTtl(key, response.headers()["x3m-cache-ttl"]?.toLongOrNull())
            val body = response.body()
            if (body != null) {
                // Only entries whose type is MEDIATION, in any case, go into the cached copy; the
                // caller still gets the full, unfiltered response.
                val entries = body.entries.filter { "MEDIATION".equals(it.type, ignoreCase = true) }
                cache.putWaterfall(key, body.copy(entries = entries, source = "cr"))
            }
        }
        return response
    }

    override suspend fun fetchNextWaterfall(
        request: WaterfallNextRequest,
        appKey: String,
        placementId: String,
    ): Response<WaterfallResponse> =
        delegate.fetchNextWaterfall(request, appKey, placementId)
}
