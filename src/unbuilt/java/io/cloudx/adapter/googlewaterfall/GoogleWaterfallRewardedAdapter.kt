/*
 * Shows a rewarded ad taken from the preloader's cache, with FullscreenServeHelper handling load,
 * readiness and impression bookkeeping. The helper gets a function that polls the preloader, and
 * it gets this adapter as its FullscreenEmit, so helper events come back through the overridden
 * hooks at the bottom and go on to the listener. show takes the ad from the helper and routes
 * Google's fullscreen and paid callbacks into the helper and the hooks. Spent ads are released on
 * dismiss, on show failure and on destroy.
 */
package io.cloudx.adapter.googlewaterfall

import android.os.Bundle
import androidx.annotation.VisibleForTesting
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.toCloudXError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class GoogleWaterfallRewardedAdapter(
    private val adm: String,
    private val serverExtras: Bundle,
    private val reward: CloudXReward,
    private var listener: CloudXRewardedAdapterListener?,
    private val logger: CloudXLogger,
    fallbackGraceMs: Long = 250L,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
) : CloudXRewardedAdapter(), FullscreenEmit {

    /**
     * consumePreloaded casts whatever the preloader returns to RewardedAd, which gives null when
     * no preloader is running or the entry has another type.
     */
    private val helper = FullscreenServeHelper<RewardedAd>(
        adm = adm,
        serverExtras = serverExtras,
        logger = logger,
        consumePreloaded = { PreloaderHolder.get()?.pollForShow(it) as? RewardedAd },
        emit = this,
        fallbackGraceMs = fallbackGraceMs,
        dispatcher = dispatcher,
    )

    @VisibleForTesting
    internal fun setAdForTest(value: RewardedAd) {
        helper.setAdForTest(value)
    }

    override val isAdReady: Boolean get() = helper.isAdReady

    override fun load(params: CloudXAdapterLoadParams) {
        helper.load()
    }

    override fun show(params: CloudXAdapterShowParams) {
        // A null poll means nothing is ready, so the error goes straight to the listener and
        // nothing is shown.
        val ad = helper.pollForShow()
        if (ad == null) {
            listener?.onAdError(
                toCloudXError(
                    CloudXErrorCode.ADAPTER_AD_NOT_READY,
                    "Rewarded not ready"
                )
            )
            return
        }
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            // Delegate into the adapter's FullscreenEmit hooks.
            override fun onAdClicked() { this@GoogleWaterfallRewardedAdapter.onClicked() }
            override fun onAdDismissedFullScreenContent() {
                this@GoogleWaterfallRewardedAdapter.onHidden()
                // Release the spent RewardedAd on dismiss.
                releaseSpentAd(cancelFallback = false)
            }
            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                this@GoogleWaterfallRewardedAdapter.onError(
                    toCloudXError(
                        CloudXErrorCode.ADAPTER_INTERNAL_ERROR,
                        "show failed: ${error.message}"
                    )
                )
                releaseSpentAd(cancelFallback = false)
            }
            // Google's impression callback only arms the fallback; the impression with revenue
            // data comes from the paid listener below through onImpressionPaid.
            override fun onAdImpression() { this@GoogleWaterfallRewardedAdapter.helper.scheduleFallbackImpression() }
            override fun onAdShowedFullScreenContent() { this@GoogleWaterfallRewardedAdapter.onDisplayed() }
        }
        ad.setOnPaidEventListener { adValue -> this@GoogleWaterfallRewardedAdapter.helper.onImpressionPaid(adValue) }
        // The reward paid out is the configured CloudXReward; the reward item Google passes to
        // this callback is ignored.
        ad.show(params.activity) { listener?.onUserRewarded(reward) }
    }

    override fun destroy() {
        // Release the live RewardedAd entity.
        releaseSpentAd(cancelFallback = true)
        helper.destroy()
        listener = null
    }

    /**
     * Detaches callbacks from the cached RewardedAd, then lets the helper release it.
     * [cancelFallback] is passed through to the helper.
     */
    private fun releaseSpentAd(cancelFallback: Boolean = true) {
        // Callbacks are cleared while helper.ad still refers to the ad and before the helper
        // releases it, so the released ad no longer calls into this adapter.
        helper.ad?.fullScreenContentCallback = null
        helper.ad?.setOnPaidEventListener(null)
        helper.releaseSpentAd(cancelFallback)
    }

    /**
     * These are the FullscreenEmit hooks the helper calls; each forwards to the listener and does
     * nothing once destroy has set it to null.
     */
    override fun onLoaded() { listener?.onAdLoaded(Bundle.EMPTY) }
    override fun onClicked() { listener?.onAdClicked() }
    override fun onDisplayed() { listener?.onAdDisplayed() }
    override fun onHidden() { listener?.onAdHidden() }
    override fun onError(error: CloudXError) { listener?.onAdError(error) }
    override fun onImpression(extras: Bundle?) { listener?.onAdImpression(extras) }
}
