/*
 * Binds an owner, ad type and delay so that invoking it passes that type and delay to the owner's
 * metrics collector through loadWithLong.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

class LoadAdLambda(
    private val owner: AdLoadOwner,
    private val adType: AdType,
    private val delayMillis: Long,
) {
    suspend operator fun invoke() {
        val metricsCollector = owner.metricsCollector
        metricsCollector.loadWithLong(adType, delayMillis)
    }
}
