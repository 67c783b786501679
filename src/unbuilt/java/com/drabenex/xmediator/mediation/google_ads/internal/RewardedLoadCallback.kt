/*
 * Bridges Google's rewarded-ad load callbacks to the suspended load in
 * GoogleRewardedBidderAdapter. Each callback logs through the adapter's logger and resumes the
 * continuation with a pair holding either the loaded ad or an error.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

internal class RewardedLoadCallback(
    private val adapter: GoogleRewardedBidderAdapter,
    private val continuation: SafeContinuation<Pair<RewardedAd?, AdapterLoadError?>>
) : RewardedAdLoadCallback() {
    override fun onAdFailedToLoad(e: LoadAdError) {
        adapter.logger.logInfo { describeLoadError(e) }
        // The SDK's error code and message go into RequestFailed, so the adapter returns them as
        // its load error.
        continuation.resume(Pair(null, AdapterLoadError.RequestFailed(e.code, null, e.message)))
    }

    override fun onAdLoaded(ad: RewardedAd) {
        adapter.logger.logInfo { describeLoadedAd(ad) }
        continuation.resume(Pair(ad, null))
    }

    companion object {
        private fun describeLoadError(
            e: LoadAdError
        ): String = "#onAdFailedToLoad. Error: ${e.message}"

        /**
         * The logged text comes from AdLogUtils.responseInfoText applied to the ad's response
         * info.
         */
        private fun describeLoadedAd(ad: RewardedAd): String {
            val responseInfo = ad.responseInfo
            return "#onAdLoaded ${AdLogUtils.responseInfoText(responseInfo)}"
        }
    }

}
