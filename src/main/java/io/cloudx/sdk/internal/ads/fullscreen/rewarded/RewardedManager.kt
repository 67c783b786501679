/*
 * Implements the public rewarded ad interface by handing every call to a FullscreenAdManager
 * configured for the rewarded format. It translates rewarded wrapper events into generic
 * fullscreen events. Reward events are the exception: they go directly to the rewarded listener
 * and produce no fullscreen event. The listener and revenue listener setters keep the manager's
 * copies in step with this object's own.
 */
package io.cloudx.sdk.internal.ads.fullscreen.rewarded

import android.app.Activity
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXAdRevenueListener
import io.cloudx.sdk.CloudXRewardedAd
import io.cloudx.sdk.CloudXRewardedListener
import io.cloudx.sdk.internal.ads.AdLoader
import io.cloudx.sdk.internal.ads.fullscreen.FullscreenAdEvent
import io.cloudx.sdk.internal.ads.fullscreen.FullscreenAdManager

internal class RewardedManager(
    private val adUnitId: String,
    private val adLoader: AdLoader<RewardedAdapterWrapper>,
    showConfirmationTimeoutMs: Long = FullscreenAdManager.SHOW_CONFIRMATION_TIMEOUT_MS,
) : CloudXRewardedAd {

    /**
     * The mapper runs with the wrapper event as its receiver and the ad as its argument. The
     * Reward branch and the fallback branch both return null, so those events yield no fullscreen
     * event.
     */
    val fullscreenAdManager: FullscreenAdManager<RewardedAdapterWrapper, RewardedAdapterWrapperEvent> =
        FullscreenAdManager(
            tag = "RewardedManager",
            adUnitId = adUnitId,
            adFormat = CloudXAdFormat.REWARDED,
            adLoader = adLoader,
            eventFilterMapper = { cloudXAd ->
                when (this) {
                    RewardedAdapterWrapperEvent.Show -> FullscreenAdEvent.Show
                    is RewardedAdapterWrapperEvent.Click -> FullscreenAdEvent.Click
                    RewardedAdapterWrapperEvent.Hide -> FullscreenAdEvent.Hide
                    RewardedAdapterWrapperEvent.Impression -> FullscreenAdEvent.Impression
                    is RewardedAdapterWrapperEvent.Error -> FullscreenAdEvent.Error(error)
                    // Rewards go straight to the listener and are not forwarded as a fullscreen event
                    is RewardedAdapterWrapperEvent.Reward -> {
                        // This reads the listener property at the moment the event arrives, so a
                        // listener set after construction still receives rewards. If no listener
                        // is set, the reward is silently dropped.
                        listener?.onUserRewarded(cloudXAd, reward)
                        null
                    }
                    else -> null
                }
            },
            showConfirmationTimeoutMs = showConfirmationTimeoutMs,
        )

    /**
     * The setter stores the value locally and pushes it to the manager, so the getter and the
     * manager always hold the same listener.
     */
    override var revenueListener: CloudXAdRevenueListener? = null
        set(value) {
            field = value
            fullscreenAdManager.revenueListener = value
        }

    // Destroy the ad manager and clean up
    override fun destroy() {
        fullscreenAdManager.destroy()
    }

    override fun isAdReady(): Boolean {
        return fullscreenAdManager.isAdReady()
    }

    override fun load() {
        fullscreenAdManager.load()
    }

    override fun setExtraParameter(key: String, value: Any?) {
        fullscreenAdManager.setExtraParameter(key, value)
    }

    /**
     * The same rewarded listener serves two roles. It is the manager's generic listener for show,
     * click and hide events, and the Reward branch above calls it directly.
     */
    override var listener: CloudXRewardedListener? = null
        set(value) {
            field = value
            fullscreenAdManager.listener = value
        }

    override fun show(
        activity: Activity,
        placement: String?,
        customData: String?,
    ) {
        fullscreenAdManager.show(activity, placement, customData)
    }
}
