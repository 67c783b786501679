/*
 * Forwards each full-screen ad event from the AdMob callback to the holder's rewardListener. The
 * listener is looked up again on every event, and events are dropped while it is null.
 */
package com.ixnedor.sdk.internal

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.ixnedor.sdk.adsbase.AdListener2

/**
 * Bridges the AdMob [FullScreenContentCallback] to the SDK's [AdListener2].
 */
class FullScreenCallbackRelay(val holder: RewardedAdHolder) : FullScreenContentCallback() {

    override fun onAdClicked() { holder.rewardListener?.onAdClicked() }

    override fun onAdDismissedFullScreenContent() { holder.rewardListener?.onAdDismissed() }

    /**
     * Only the fact of the failure reaches the listener. The AdError details are not passed on.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        val listener = holder.rewardListener
        if (listener != null) {
            adError.toString()
            listener.onAdShowFailed()
        }
    }

    override fun onAdImpression() { holder.rewardListener?.onAdImpression() }

    override fun onAdShowedFullScreenContent() { holder.rewardListener?.onAdShown() }
}
