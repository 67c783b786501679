/*
 * Wraps an AdLoader3 as a suspend callable; invoking it runs the loader's loadAd and returns that
 * result.
 */
package com.weldedor.android.xmediator.core.internal

internal class AdLoadContinuation(
    private val loader: AdLoader3,
){
    suspend operator fun invoke(): Any? {
        return loader.loadAd(request = null, networkName = null, adType = null, adConfigResponse = null, requestId = null, sessionId = null)
    }
}
