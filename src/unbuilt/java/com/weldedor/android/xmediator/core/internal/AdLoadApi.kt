/*
 * Suspend-based contract for ad loading: loading with a floor or timeout, fetching ads and
 * configs, refreshing, scheduling retries, and a non-suspending cancel for a DataRequest.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal interface AdLoadApi {
    suspend fun loadAd(request: DataRequest, adType: AdType, floor: Float): Any?

    suspend fun refresh(): Any

    fun cancel(request: DataRequest)

    suspend fun fetchAd(request: DataRequest): Any?

    suspend fun fetchConfig(key: String): Any?

    suspend fun loadAdWithTimeout(request: DataRequest, adType: AdType, timeout: Long): Any?

    suspend fun scheduleRetry(start: Long, end: Long): Any?
}
