/*
 * Builds the eCPM helper for a loaded app-open ad on the Default dispatcher, then reports the load
 * through AdLogUtils with the owner's current response info and ad unit.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.appopen.AppOpenAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AppOpenAdReporter(
    private val owner: AppOpenAdAdapter,
    private val ad: AppOpenAd
) {
    suspend fun report() {
        // Only the helper's construction runs on Dispatchers.Default; notifyLoaded runs after
        // withContext returns, back in the caller's context.
        val ecpmDeferred = withContext(Dispatchers.Default) {
            com.drabenex.xmediator.mediation.google_ads.internal.AppOpenEcpmCoroutine(ad)
        }

        // Response info comes from owner.appOpenAd, not from ad, and is null when the owner holds
        // no ad.
        AdLogUtils.notifyLoaded(
            owner,
            owner.appOpenAd?.responseInfo,
            owner.adUnit,
            ecpmDeferred?.ecpm
        )
    }
}
