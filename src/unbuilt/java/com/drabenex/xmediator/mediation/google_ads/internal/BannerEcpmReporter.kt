/*
 * Estimates a banner's eCPM on Dispatchers.Default and then reports the load through
 * AdLogUtils.notifyLoaded, passing the estimate, or null when there is none.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class BannerEcpmReporter(
    private val holder: BannerAdHolder
) {

    suspend fun run() {
        // The caller's context resumes after the estimate, so the notification runs there and not
        // on the background pool.
        val ecpm = withContext(Dispatchers.Default) { holder.ecpmEstimator.bannerEcpmCoroutine(
            adView = holder.adView
        ) }
        AdLogUtils.notifyLoaded(
            holder,
            holder.adView?.responseInfo,
            holder.listener,
            ecpm?.ecpm
        )
    }
}
