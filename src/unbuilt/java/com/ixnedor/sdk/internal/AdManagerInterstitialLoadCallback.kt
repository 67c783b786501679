/*
 * Handles an interstitial load result by writing it into a shared RewardedAdHolder slot, clearing
 * the rewarded ad so the slot holds one loaded ad. It then notifies the slot's listener, if one is
 * set.
 */
package com.ixnedor.sdk.internal

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

class AdManagerInterstitialLoadCallback(private val slot: RewardedAdHolder) : AdManagerInterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        slot.interstitialAd = null
        slot.rewardedAd = null
        slot.rewardListener?.onLoadFailed(adError.toString())
    }

    override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
        slot.rewardedAd = null
        slot.interstitialAd = interstitialAd
        // Success goes to the listener's adReceiver with its adData, not to a listener method.
        slot.rewardListener?.apply { adReceiver.onReceiveAd(adData) }
    }
}
