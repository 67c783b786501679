/*
 * Contract for an ImpressionService that also has a start hook and three suspending loads: by ad
 * type with a Long or Float ttl, or by LoadRequest.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

interface AdRequestor : ImpressionService {

    fun start()

    suspend fun loadWithLong(
        adType: AdType,
        ttl: Long,
    )

    suspend fun loadWithRequest(request: LoadRequest): Any?

    suspend fun loadWithFloat(
        adType: AdType,
        ttl: Float,
    )
}
