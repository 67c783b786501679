/*
 * Forwards each full-screen content event of a shown ad to the listener stored in the shared
 * RewardedAdHolder slot. The listener is read when each event fires, so a listener set after
 * showing still gets later events. Events are dropped while no listener is set.
 */
package com.ixnedor.sdk.internal

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class FullScreenCallback(private val slot: RewardedAdHolder) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        val listener = slot.rewardListener
        if (listener != null) {
            listener.onDismissed()
        }
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        val listener = slot.rewardListener
        if (listener != null) {
            adError.toString()
            // The listener gets no error details, only the fact that showing failed.
            listener.onShowFailed()
        }
    }

    override fun onAdShowedFullScreenContent() {
        val listener = slot.rewardListener
        if (listener != null) {
            listener.onShown()
        }
    }

    override fun onAdImpression() {
        val listener = slot.rewardListener
        if (listener != null) {
            listener.onImpression()
        }
    }

    override fun onAdClicked() {
        val listener = slot.rewardListener
        if (listener != null) {
            listener.onClicked()
        }
    }
}
