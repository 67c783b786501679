/*
 * Wraps a Pangle rewarded ad so it fits the mediation RewardedAdapter contract, with the same
 * load, show and destroy cycle as the interstitial adapter. onLoad requests an ad for the
 * placement id. On success the ad is stored and then reported as loaded; on failure a
 * RequestFailed error is reported. onShowed attaches an interaction listener and shows the stored
 * ad. That listener forwards shown, clicked and dismissed events to showListener and a granted
 * reward to rewardListener. The stored ad is the only state and keeps isReady true until onDestroy
 * clears it.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.mediation

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.pangleCategory

internal class PangleRewardedAdapter(private val loadParams: PangleLoadParams) : RewardedAdapter() {

    private val adType = "Rewarded"

    /**
     * Null until onAdLoaded runs and again after onDestroy; isReady depends only on this field.
     */
    private var ad: PAGRewardedAd? = null

    override fun isReady(): Boolean =
        ad != null

    override fun onDestroy() {
        XMediatorLogger.debug(Category.pangleCategory) { "$adType: onDestroy" }
        // Detaches the interaction listener before dropping the reference, so the ad no longer
        // holds callbacks into this adapter.
        ad?.setAdInteractionListener(null)
        ad = null
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.pangleCategory) { "$adType: onLoad" }
        PAGRewardedAd.loadAd(
            loadParams.placementId,
            PAGRewardedRequest(),
            makeAdLoadListener()
        )
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.pangleCategory) { "$adType: onShowed" }
        // Does nothing when no ad is loaded, so showListener hears nothing in that case.
        ad?.let {
            // A new listener is attached for each show, just before the SDK displays the ad.
            it.setAdInteractionListener(makeAdInteractionListener())
            it.show(activity)
        }
    }

    private fun makeAdLoadListener(): PAGRewardedAdLoadListener =
        object : PAGRewardedAdLoadListener {
            override fun onAdLoaded(loadedAd: PAGRewardedAd) {
                XMediatorLogger.info(Category.pangleCategory) { "$adType: onAdLoaded" }
                // Stored before notifying, so isReady already returns true when loadListener's
                // onLoaded runs.
                ad = loadedAd
                this@PangleRewardedAdapter.loadListener?.onLoaded()
            }

            override fun onError(code: Int, message: String?) {
                // A failed load leaves any previously stored ad in place; Pangle's code and
                // nullable message are passed through unchanged.
                this@PangleRewardedAdapter.loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        code,
                        adapterErrorMessage = message
                    )
                )
                XMediatorLogger.warning(Category.pangleCategory) { "$adType: load fail Code: $code Message: $message" }
            }
        }

    private fun makeAdInteractionListener(): PAGRewardedAdInteractionListener =
        object : PAGRewardedAdInteractionListener {
            override fun onAdShowed() {
                XMediatorLogger.debug(Category.pangleCategory) { "$adType: onAdShowed" }
                this@PangleRewardedAdapter.showListener?.onShowed()
            }

            override fun onAdClicked() {
                XMediatorLogger.debug(Category.pangleCategory) { "$adType: onAdClicked" }
                this@PangleRewardedAdapter.showListener?.onClicked()
            }

            override fun onAdDismissed() {
                XMediatorLogger.debug(Category.pangleCategory) { "$adType: onAdDismissed" }
                this@PangleRewardedAdapter.showListener?.onDismissed()
            }

            override fun onUserEarnedReward(rewardItem: PAGRewardItem) {
                // Reward name and amount are only logged; onEarnReward receives neither of them.
                XMediatorLogger.info(Category.pangleCategory) {
                    "$adType: onUserEarnedReward ${rewardItem.rewardName} ${rewardItem.rewardAmount}"
                }
                this@PangleRewardedAdapter.rewardListener?.onEarnReward()
            }

            // A failed reward is only logged; neither rewardListener nor showListener is told
            // about it.
            override fun onUserEarnedRewardFail(code: Int, message: String?) {
                XMediatorLogger.warning(Category.pangleCategory) {
                    "$adType: earned reward fail Code: $code Message: $message"
                }
            }
        }
}
