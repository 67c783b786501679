/*
 * Implements AdRequestor without doing any work: start returns at once and no method reads its
 * arguments.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

class WaterfallScheduler : AdRequestor {
    override fun start() {
    }

    /**
     * Returns null, as do loadWaterfall and waitForRetry; the loadWith methods return Unit
     * instead, so a null check tells these two groups apart.
     */
    override suspend fun onRequest(): Any? {
        return null
    }

    override suspend fun loadWithRequest(config: TelemetryConfig): Any? {
        return Unit
    }

    override suspend fun loadWithFloat(
        adType: AdType,
        config: Float
    ): Any? {
        return Unit
    }

    override suspend fun loadWithLong(
        adType: AdType,
        config: Long
    ): Any? {
        return Unit
    }

    override suspend fun loadWaterfall(waterfallId: String): Any? {
        return null
    }

    override suspend fun waitForRetry(
        retryId: Long,
        callback: Long
    ): Any? {
        return null
    }
}
