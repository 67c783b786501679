/*
 * Declares bounded waiting, request handling and suspendable fetching by cache key.
 */
package com.weldedor.android.xmediator.core.internal

interface AdFetchSource {
    suspend fun waitBetween(minMs: Long, maxMs: Long)
    fun handleRequest(request: AdFetchRequest): Any?
    suspend fun fetchByKey(cacheKey: String)
}
