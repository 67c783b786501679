/*
 * Shows a Pangle rewarded ad that arrives already loaded and forwards the SDK's display callbacks
 * to the mediation listeners. onLoad reports the win price back to Pangle and signals loaded at
 * once. onShowed attaches a fresh interaction listener before calling show. onDestroy detaches
 * that listener so later SDK callbacks reach nothing.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleBiddingCategory

internal class PangleRewardedC2SRender(private var rewardedAd: PAGRewardedAd) : RewardedAdapter() {

    private val adTypeName = "Rewarded"

    private fun createInteractionListener(): PAGRewardedAdInteractionListener =
        object : PAGRewardedAdInteractionListener {
            override fun onAdShowed() {
                XMediatorLogger.debug(Category.pangleBiddingCategory) { "$adTypeName: onAdShowed" }
                showListener?.onShowed()
            }

            override fun onAdClicked() {
                XMediatorLogger.debug(Category.pangleBiddingCategory) { "$adTypeName: onAdClicked" }
                showListener?.onClicked()
            }

            override fun onUserEarnedReward(rewardItem: PAGRewardItem?) {
                XMediatorLogger.info(Category.pangleBiddingCategory) { "$adTypeName: onUserEarnedReward ${rewardItem?.rewardName} ${rewardItem?.rewardAmount}" }
                rewardListener?.onEarnReward()
            }

            // A failed reward is only logged; rewardListener is not called, so no reward is
            // reported.
            override fun onUserEarnedRewardFail(code: Int, message: String?) {
                XMediatorLogger.warning(Category.pangleBiddingCategory) { "$adTypeName: earned reward fail Code: $code Message: $message" }
            }

            override fun onAdDismissed() {
                XMediatorLogger.debug(Category.pangleBiddingCategory) { "$adTypeName: onAdDismissed" }
                showListener?.onDismissed()
            }
        }

    /**
     * Reports ready unconditionally, since this class tracks no load state of its own.
     */
    override fun isReady() = true

    override fun onLoad() {
        // Reads the same price entry the bidder used for ecpm; when it is absent or not a Double,
        // win receives null.
        val ecpm = rewardedAd.mediaExtraInfo["price"] as? Double
        rewardedAd.win(ecpm)
        loadListener?.onLoaded()
    }

    override fun onShowed(activity: Activity) {
        // The listener is set before show so that callbacks fired once showing starts have a
        // receiver.
        rewardedAd.setAdInteractionListener(createInteractionListener())
        rewardedAd.show(activity)
    }

    override fun onDestroy() {
        rewardedAd.setAdInteractionListener(null)
    }
}
