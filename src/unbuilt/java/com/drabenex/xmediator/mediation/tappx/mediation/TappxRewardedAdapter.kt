/*
 * Adapts a Tappx rewarded video to the mediation rewarded-adapter contract. onLoad builds the
 * video with the shared listener and starts the request. The listener then forwards SDK callbacks
 * to the load, show and reward listeners inherited from RewardedAdapter. onShowed plays the loaded
 * video, isReady asks it whether it can play, and onDestroy releases it. The video field is the
 * state these methods share, so showing and readiness depend on onLoad having run first.
 */
package com.drabenex.xmediator.mediation.tappx.mediation

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.tappx.entities.TappxLoadParams
import com.drabenex.xmediator.mediation.tappx.entities.createAdRequest
import com.drabenex.xmediator.mediation.tappx.utils.logCategory
import com.drabenex.xmediator.mediation.tappx.utils.shortUuid
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxRewardedVideo
import com.tappx.sdk.android.TappxRewardedVideoListener
import java.util.UUID

internal class TappxRewardedAdapter(
    private val loadParams: TappxLoadParams,
    applicationContext: Context
) : RewardedAdapter() {

    private val context = applicationContext
    /**
     * Each instance gets a random tag from the first UUID group, so log lines from separate
     * adapters can be told apart.
     */
    private val logTag = "Rewarded |${UUID.randomUUID().shortUuid()}|"
    /**
     * Null until onLoad and again after onDestroy. The null-safe calls then make show a no-op and
     * readiness false.
     */
    private var video: TappxRewardedVideo? = null
    private val videoListener: TappxRewardedVideoListener

    init {
        videoListener = object : TappxRewardedVideoListener {
            override fun onRewardedVideoLoadFailed(rewardedVideo: TappxRewardedVideo, error: TappxAdError) {
                // The log reports the error enum's ordinal as the code and its name as the
                // message, but only the name is passed on in the load error.
                XMediatorLogger.info(Category.logCategory) { "$logTag: load fail Code: ${error.ordinal} Message: ${error.name}" }
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = error.name))
            }

            override fun onRewardedVideoClicked(rewardedVideo: TappxRewardedVideo) {
                XMediatorLogger.info(Category.logCategory) { "$logTag: onAdClicked" }
                showListener?.onClicked()
            }

            override fun onRewardedVideoLoaded(rewardedVideo: TappxRewardedVideo) {
                XMediatorLogger.info(Category.logCategory) { "$logTag: onAdLoaded" }
                loadListener?.onLoaded()
            }

            // Playback start is not forwarded to any listener.
            override fun onRewardedVideoStart(rewardedVideo: TappxRewardedVideo) {
            }

            override fun onRewardedVideoClosed(rewardedVideo: TappxRewardedVideo) {
                XMediatorLogger.info(Category.logCategory) { "$logTag: onAdDismissed" }
                showListener?.onDismissed()
            }

            override fun onRewardedVideoPlaybackFailed(rewardedVideo: TappxRewardedVideo) {
                XMediatorLogger.info(Category.logCategory) { "$logTag: show fail" }
                showListener?.onFailedToShow(AdapterShowError.ShowFailed())
            }

            override fun onRewardedVideoCompleted(rewardedVideo: TappxRewardedVideo?) {
                XMediatorLogger.info(Category.logCategory) { "$logTag: onUserEarnedReward" }
                rewardListener?.onEarnReward()
            }
        }
    }

    override fun onDestroy() {
        XMediatorLogger.info(Category.logCategory) { "$logTag: onDestroy" }
        video?.destroy()
        video = null
    }

    override fun onLoad() {
        XMediatorLogger.info(Category.logCategory) { "$logTag: onLoad" }
        video = TappxRewardedVideo(context, loadParams.appKey).apply {
            // Auto-show is off, so the ad appears only when onShowed calls show.
            setAutoShowWhenReady(false)
            setListener(videoListener)
            loadAd(loadParams.createAdRequest(context))
        }
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.info(Category.logCategory) { "$logTag: onShowed" }
        video?.show()
    }

    /**
     * False while no video exists.
     */
    override fun isReady(): Boolean = video?.isReady ?: false
}
