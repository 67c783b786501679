/*
 * Builds the eCPM helper for a loaded rewarded ad on the Default dispatcher, then reports the load
 * through AdLogUtils with this ad's response info and the owner's ad unit.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.rewarded.RewardedAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RewardedAdReporter(
    private val owner: InterstitialAdapterImpl,
    private val ad: RewardedAd
) {
    suspend fun report() {
        // Only the helper's construction leaves the caller's context; notifyLoaded runs after
        // withContext returns, on the calling dispatcher.
        val ecpmDeferred = withContext(Dispatchers.Default) {
            com.drabenex.xmediator.mediation.google_ads.internal.RewardedEcpmCoroutine(ad)
        }

        AdLogUtils.notifyLoaded(
            owner,
            ad.responseInfo,
            owner.adUnit,
            ecpmDeferred?.ecpm
        )
    }
}
