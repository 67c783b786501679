/*
 * Loads and shows a Mintegral rewarded video from a bid token and forwards SDK callbacks to the
 * load, show and reward listeners held in fields. load records the load params' rewardId, creates
 * an MBBidRewardVideoHandler, attaches the single callback object and calls loadFromBid. The
 * handler is then kept for isReady, show and destroy. Callbacks read the listener fields when they
 * fire, so a listener set after load still sees later events. When a close reports a completed
 * view, the reward is fired before the dismissal.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.bidder

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.getMintegralCategory
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoWithCodeListener

internal class RewardedBidderCustomAdapter : FullScreenCustomAdapter {

    /**
     * Told only when a close reports isCompleteView as true, and never told otherwise.
     */
    private var rewardListener: RewardListener? = null
    private var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null
    private var bidHandler: MBBidRewardVideoHandler? = null
    /**
     * Holds loadParams.rewardId rather than loadParams.bidToken. show uses it to choose which
     * showFromBid overload runs.
     */
    private var bidToken: String? = null

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        XMediatorLogger.debug(Category.getMintegralCategory()) { loadLogMessage(loadParams) }
        // Stored at the start of load so the next show uses this load's value. A later load
        // overwrites it.
        bidToken = loadParams.rewardId
        val bidHandler = MBBidRewardVideoHandler(activity, loadParams.placementId, loadParams.unitId)
        bidHandler.setRewardVideoListener(listener)
        // The handler reaches this.bidHandler only after loadFromBid returns. The creative id
        // reported on load comes from whichever handler is stored when the callback fires.
        bidHandler.loadFromBid(loadParams.bidToken)

        this.bidHandler = bidHandler
    }

    override fun setLoadListener(loadListener: LoadableListener?) {
        this.loadListener = loadListener
    }

    override fun isReady(): Boolean {
        // Returns false before any load, because no handler exists yet.
        return bidHandler?.isBidReady ?: false
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    override fun setRewardListener(rewardListener: RewardListener?) {
        this.rewardListener = rewardListener
    }

    override fun show() {
        XMediatorLogger.debug(Category.getMintegralCategory()) { showLogMessage() }
        // For example, a rewardId that is null or whitespace-only calls showFromBid(), while a
        // rewardId of "r1" calls showFromBid("r1"). With no handler stored, neither call runs.
        if (bidToken.isNullOrBlank()) {
            bidHandler?.showFromBid()
        } else {
            bidHandler?.showFromBid(bidToken)
        }
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.getMintegralCategory()) { destroyLogMessage() }
        // Detaches the callback object, so later load, show, click and reward events are dropped.
        // The handler stays stored.
        bidHandler?.setRewardVideoListener(null)
    }

    private val listener: RewardVideoWithCodeListener =
        object : RewardVideoWithCodeListener {
            override fun onVideoLoadSuccess(mbridgeIds: MBridgeIds) {
                XMediatorLogger.info(Category.getMintegralCategory()) { videoLoadSuccessLogMessage(mbridgeIds) }
                // Loaded is reported here, once the video is ready, not in onLoadSuccess, which
                // only logs.
                loadListener?.onLoaded(AdapterLoadInfo(bidHandler?.getCreativeIdWithUnitId()))
            }

            override fun onLoadSuccess(mbridgeIds: MBridgeIds) {
                XMediatorLogger.debug(Category.getMintegralCategory()) { loadSuccessLogMessage(mbridgeIds) }
            }

            override fun onVideoLoadFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
                XMediatorLogger.error(Category.getMintegralCategory()) { videoLoadFailLogMessage(errorCode, errorMessage, mbridgeIds) }
                // Forwards the SDK's code and message to the load listener, leaving the middle
                // argument null.
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode, null, errorMessage))
            }

            override fun onVideoComplete(mbridgeIds: MBridgeIds?) {
                XMediatorLogger.debug(Category.getMintegralCategory()) { videoCompleteLogMessage(mbridgeIds) }
            }

            override fun onVideoAdClicked(mbridgeIds: MBridgeIds?) {
                XMediatorLogger.debug(Category.getMintegralCategory()) { videoAdClickedLogMessage(mbridgeIds) }
                // Clicks reach the show listener; video completion and end-card events around it
                // are only logged.
                showListener?.onClicked()
            }

            override fun onEndcardShow(mbridgeIds: MBridgeIds?) {
                XMediatorLogger.debug(Category.getMintegralCategory()) { endcardShowLogMessage(mbridgeIds) }
            }

            override fun onShowFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
                XMediatorLogger.error(Category.getMintegralCategory()) { showFailLogMessage(errorCode, errorMessage, mbridgeIds) }
                // Only the code reaches the show listener; the message appears only in the log.
                showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorCode))
            }

            override fun onAdShow(mbridgeIds: MBridgeIds) {
                XMediatorLogger.debug(Category.getMintegralCategory()) { showLogMessage(mbridgeIds) }
                showListener?.onShowed()
            }

            override fun onAdClose(mbridgeIds: MBridgeIds, rewardInfo: RewardInfo) {
                XMediatorLogger.debug(Category.getMintegralCategory()) { closeLogMessage(mbridgeIds, rewardInfo) }
                // The reward depends only on isCompleteView. For example, a close with
                // isCompleteView false produces onDismissed with no onEarnReward.
                if (rewardInfo.isCompleteView) {
                    // Runs before onDismissed, so the reward reaches its listener ahead of the
                    // dismissal.
                    rewardListener?.onEarnReward()
                }
                showListener?.onDismissed()
            }
        }

    private fun destroyLogMessage() =
        "RewardedBidderCustomAdapter#destroy"

    private fun loadLogMessage(params: MintegralLoadParams) =
        "RewardedBidderCustomAdapter#load: $params"

    private fun showLogMessage() =
        "RewardedBidderCustomAdapter#show"

    private fun videoLoadSuccessLogMessage(mbridgeIds: MBridgeIds) =
        "onVideoLoadSuccess creativeId ${bidHandler?.creativeIdWithUnitId} requestId: ${bidHandler?.requestId} for $mbridgeIds"

    private fun loadSuccessLogMessage(mbridgeIds: MBridgeIds) =
        "onLoadSuccess mbridgeIds: $mbridgeIds"

    private fun videoLoadFailLogMessage(errorCode: Int, errorMessage: String?, mbridgeIds: MBridgeIds?) =
        "onVideoLoadFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds"

    private fun videoCompleteLogMessage(mbridgeIds: MBridgeIds?) =
        "onVideoComplete mbridgeIds: $mbridgeIds"

    private fun videoAdClickedLogMessage(mbridgeIds: MBridgeIds?) =
        "onVideoAdClicked mbridgeIds: $mbridgeIds"

    private fun endcardShowLogMessage(mbridgeIds: MBridgeIds?) =
        "onEndcardShow mbridgeIds: $mbridgeIds"

    private fun showFailLogMessage(errorCode: Int, errorMessage: String?, mbridgeIds: MBridgeIds?) =
        "onShowFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds"

    private fun showLogMessage(mbridgeIds: MBridgeIds) =
        "onAdShow mbridgeIds: $mbridgeIds"

    private fun closeLogMessage(mbridgeIds: MBridgeIds, rewardInfo: RewardInfo) =
        "onAdClose mbridgeIds: $mbridgeIds rewardInfo: $rewardInfo"

}
