package com.weldedor.android.xmediator.core.internal

// Deferred fetch: runs the executor with the captured request, impression and cache key.
internal fun fetchAdSuspendLambda(
    coordinator: AdFetchCoordinator,
    request: AdRequest2,
    impression: ImpressionRecord,
    cacheKey: String,
): suspend () -> Any? = {
    coordinator.executor.execute(request, impression, cacheKey = cacheKey)
}
