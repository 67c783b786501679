/*
 * Handles a rewarded ad load result in the shared slot. On success it stores the ad and clears any
 * interstitial, and on failure it clears both. In either case it then notifies the slot's
 * listener.
 */
package com.ixnedor.sdk.internal

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedLoadCallback(private val slot: RewardedAdHolder) : RewardedAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        slot.rewardedAd = null
        slot.interstitialAd = null
        slot.rewardListener?.onLoadFailed(adError.toString())
    }

    override fun onAdLoaded(rewardedAd: RewardedAd) {
        slot.interstitialAd = null
        slot.rewardedAd = rewardedAd
        slot.rewardListener?.apply { adReceiver.onReceiveAd(adData) }
    }
}
