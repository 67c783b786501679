/*
 * Keeps a cache of ThresholdValue2 results keyed by ImpressionMetricsRequest. refreshAll
 * recomputes every configured item through the response processor and stores the result, while
 * createRequest only reads the cache. A read before any refresh, or for a request that no entry
 * lists, gets the Missing instance.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.Date
import java.util.concurrent.ConcurrentHashMap

internal class AdSourceRepositoryImpl(
    fetcher: DefaultResponseProcessor,
    configSource: DefaultEntrySource,
    private val requestContext: RequestContext,
) : RequestFactory {
    private val fetcher: ResponseProcessor = fetcher
    private val configSource: EntrySource = configSource

    // Thread-safe cache
    private val cache = ConcurrentHashMap<ImpressionMetricsRequest, ThresholdValue2>()

    override fun createRequest(request: ImpressionMetricsRequest): ThresholdValue2 {
        return cache[request] ?: ThresholdValue2.Missing.instance
    }

    suspend fun refreshAll() {
        val entries = configSource.getEntries()
        // One context is built for each refresh, so every item in the pass shares the same date,
        // session id and recent-ads window.
        val context =
            EvaluationContext(
                currentDate = Date(requestContext.clock.now()),
                sessionId = requestContext.session.id(),
                recentFetchedAds = requestContext.rollingWindow.limit(),
            )

        // Items are processed one after another and the cache is written item by item, so a
        // concurrent createRequest can see a mix of old and new values.
        entries.forEach { entry ->
            entry.items.forEach { item ->
                fetchAndCache(request = item.request, context = context).matches(item.value)
            }
        }
    }

    private suspend fun fetchAndCache(
        request: ImpressionMetricsRequest,
        context: EvaluationContext,
    ): ThresholdValue2 {
        val result = fetcher.process(request = request, context = context)

        // Overwrites any earlier value for an equal request, so cache hits depend on the request's
        // equality.
        cache[request] = result
        return result
    }
}
