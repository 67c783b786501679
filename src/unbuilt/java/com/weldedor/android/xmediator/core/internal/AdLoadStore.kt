/*
 * Declares suspending lookups that each resolve an AdLoadResult by a different key: type, type
 * with index, key with timeout, a request, or a timeout alone. Any of them may return null.
 * Implementers must also satisfy MetricsSource.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal interface AdLoadStore : MetricsSource {
    suspend fun loadByTypeAndIndex(type: AdType, index: Int): AdLoadResult?
    suspend fun loadByType(type: AdType): AdLoadResult?
    suspend fun loadByKeyAndTimeout(key: String, timeoutMs: Long): AdLoadResult?
    suspend fun loadByRequest(request: InstanceRequest): AdLoadResult?
    suspend fun loadByTimeout(timeoutMs: Long): AdLoadResult?
}
