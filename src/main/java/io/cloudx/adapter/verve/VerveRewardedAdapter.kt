/*
 * Wraps a HyBid rewarded ad for the CloudX SDK and decides when the user receives the configured
 * reward. load gates on initialization and a non-blank payload, then creates the ad with a
 * listener that forwards HyBid events; show requires a ready ad. The rewardGranted flag is shared
 * between these methods and the listener: load and show reset it, onReward sets it, and
 * onRewardedClosed reads it. As a result onUserRewarded fires at most once per close, and only if
 * onReward arrived after the latest show. destroy releases the ad and the listener.
 */
package io.cloudx.adapter.verve

import android.content.Context

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.toCloudXError

import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd

internal class VerveRewardedAdapter(
    private val context: Context,
    private val bidPayload: String,
    private val reward: CloudXReward,
    private var listener: CloudXRewardedAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXRewardedAdapter() {

    private var rewardedAd: HyBidRewardedAd? = null
    /**
     * False after each load and show, true once onReward fires; read only when the ad closes.
     */
    private var rewardGranted = false

    private fun createListener(): HyBidRewardedAd.Listener {
        return object : HyBidRewardedAd.Listener {
            override fun onReward() {
                logger.d("Reward callback received")
                // Only records the reward; the CloudX listener hears of it when the ad closes.
                rewardGranted = true
            }

            override fun onRewardedClick() {
                logger.d("Rewarded ad clicked")
                listener?.onAdClicked()
            }

            override fun onRewardedClosed() {
                logger.d("Rewarded ad hidden")
                // Example: onReward then close gives onUserRewarded(reward) followed by
                // onAdHidden, while a close without onReward gives only onAdHidden.
                if (rewardGranted) {
                    listener?.onUserRewarded(reward)
                }
                listener?.onAdHidden()
            }

            override fun onRewardedLoadFailed(error: Throwable) {
                logger.e("Rewarded ad failed to load: ${error.message}")
                listener?.onAdError(error.toCloudXAdapterError())
            }

            override fun onRewardedLoaded() {
                logger.d("Rewarded ad loaded")
                listener?.onAdLoaded()
            }

            override fun onRewardedOpened() {
                logger.d("Rewarded ad displayed")
                listener?.onAdDisplayed()
                // Opening is reported as two events, displayed first and then impression.
                listener?.onAdImpression()
            }
        }
    }

    override fun destroy() {
        rewardedAd?.destroy()
        rewardedAd = null
        // rewardGranted is left as is here because load and show both reset it before use.
        listener = null
    }

    override fun isAdReady(): Boolean {
        return rewardedAd?.isReady == true
    }

    override fun load(params: CloudXAdapterLoadParams) {
        // when takes the first true branch, so an uninitialized SDK is reported ahead of a blank
        // payload.
        when {
            !Initializer.isInitialized() -> {
                listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError("SDK is not initialized"))
            }

            bidPayload.isBlank() -> {
                listener?.onAdError(CloudXErrorCode.ADAPTER_BAD_REQUEST.toCloudXError("Bid payload is empty"))
            }

            else -> {
                // Cleared so a reward recorded for a previous ad cannot carry over to this one.
                rewardGranted = false
                val ad = HyBidRewardedAd(context, null, "", createListener())
                rewardedAd = ad
                ad.setMediation(true)
                ad.setMediationVendor("cloudx")
                ad.prepareAd(bidPayload)
            }
        }
    }

    override fun show(params: CloudXAdapterShowParams) {
        val ad = rewardedAd
        // After destroy, or when load was rejected, ad is null and the error goes to the listener.
        if (ad == null || !ad.isReady) {
            listener?.onAdError(CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Rewarded ad is not ready"))
        } else {
            // Reset just before showing so only an onReward during this showing counts.
            rewardGranted = false
            ad.show()
        }
    }
}
