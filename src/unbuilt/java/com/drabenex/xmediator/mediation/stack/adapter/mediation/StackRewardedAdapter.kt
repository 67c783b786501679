/*
 * Adapts a BidMachine RewardedAd to the RewardedAdapter base class, following the same load,
 * ready-check and show path as the interstitial adapter. onLoad creates the ad, attaches the
 * shared listener and loads the injected request; isReady and onShowed both act on the stored ad,
 * so they depend on onLoad having run. The listener logs each callback and forwards it to
 * loadListener, showListener or, for a granted reward, rewardListener. onDestroy releases the
 * request and the ad.
 */
package com.drabenex.xmediator.mediation.stack.adapter.mediation

import android.app.Activity
import android.content.Context

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.stack.utils.getStackCategory

import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener
import io.bidmachine.rewarded.RewardedRequest
import io.bidmachine.utils.BMError

internal class StackRewardedAdapter(
    private val rewardedRequest: RewardedRequest,
    applicationContext: Context
) : RewardedAdapter() {

    /**
     * Null until onLoad runs; isReady, onShowed and onDestroy all reach it through safe calls.
     */
    private var rewardedAd: RewardedAd? = null
    private val context = applicationContext

    private val listener = object : RewardedListener {
        override fun onAdLoaded(rewarded: RewardedAd) {
            XMediatorLogger.debug(Category.getStackCategory()) {
                "onLoaded"
            }

            // Unlike the interstitial adapter, creativeId is taken from the loaded ad's own
            // auction result rather than the request's; null if absent.
            loadListener?.onLoaded(rewarded.auctionResult?.creativeId)
        }

        override fun onAdLoadFailed(rewarded: RewardedAd, error: BMError) {
            XMediatorLogger.debug(Category.getStackCategory()) {
                "onFailedToLoad: Rewarded ${error.code}-${error.message}"
            }

            // The BidMachine code and message pass through unchanged as RequestFailed.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    code = error.code,
                    cause = error.message
                )
            )
        }

        override fun onAdShowFailed(rewarded: RewardedAd, error: BMError) {
            XMediatorLogger.error(Category.getStackCategory()) {
                "onFailedToShow: Rewarded ${error.code}-${error.message}"
            }

            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    code = error.code,
                    description = error.message
                )
            )
        }

        override fun onAdImpression(rewarded: RewardedAd) {
            XMediatorLogger.debug(Category.getStackCategory()) {
                "onNetworkImpression"
            }

            // The impression callback is the only source of onShowed, which is always sent before
            // onNetworkImpression.
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(rewarded: RewardedAd) {
            XMediatorLogger.debug(Category.getStackCategory()) {
                "onClicked"
            }

            showListener?.onClicked()
        }

        override fun onAdExpired(rewarded: RewardedAd) {
            XMediatorLogger.warning(Category.getStackCategory()) {
                "onAdExpired: ${rewardedRequest.auctionResult?.creativeFormat}-${rewardedRequest.auctionResult?.id}"
            }

            // Expiry becomes a show failure with description "expired" and no code.
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    description = "expired"
                )
            )
        }

        // finished is ignored here; a granted reward is signalled only by onAdRewarded.
        override fun onAdClosed(rewarded: RewardedAd, finished: Boolean) {
            XMediatorLogger.debug(Category.getStackCategory()) {
                "onDismissed"
            }

            showListener?.onDismissed()
        }

        override fun onAdRewarded(rewarded: RewardedAd) {
            XMediatorLogger.debug(Category.getStackCategory()) {
                "onEarnReward"
            }

            // rewardListener is inherited from RewardedAdapter; when none is set the reward is
            // only logged.
            rewardListener?.onEarnReward()
        }
    }

    // region Adapter
    override fun onDestroy() {
        rewardedRequest.destroy()
        rewardedAd?.destroy()
    }

    override fun isReady(): Boolean {
        // False before onLoad and whenever the loaded ad reports it cannot show.
        return rewardedAd?.canShow() ?: false
    }
    // endregion

    // region RewardedAdapter
    override fun onLoad() {
        // Each load builds a new ad and attaches the listener before loading, so no callback is
        // missed.
        val ad = RewardedAd(context)
        rewardedAd = ad
        ad.setListener(listener)
        ad.load(rewardedRequest)
    }

    /**
     * activity is unused; show() acts on the stored ad and does nothing if none was loaded.
     */
    override fun onShowed(activity: Activity) {
        rewardedAd?.show()
    }
    // endregion
}
