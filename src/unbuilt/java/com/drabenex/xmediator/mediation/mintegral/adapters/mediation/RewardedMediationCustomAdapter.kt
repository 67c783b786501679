/*
 * Adapts a Mintegral reward-video handler to the mediation full-screen contract and adds reward
 * delivery. load records the reward id, builds the handler from the placement and unit ids with
 * the shared callback object, starts loading and stores the handler. SDK callbacks send load
 * results to the load listener and show events to the show listener. On a close after a complete
 * view, they also grant a reward through the reward listener. show passes the recorded reward id
 * to the handler only when it is non-blank. Listeners are read when each callback fires and
 * skipped if null, and show, isReady and destroy act on the last stored handler.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.mediation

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
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoWithCodeListener

internal class RewardedMediationCustomAdapter : FullScreenCustomAdapter {

    /**
     * Null until load; each load replaces it, and the creative id reported on load success is read
     * from here.
     */
    private var rewardVideoHandler: MBRewardVideoHandler? = null
    private var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null
    private var rewardListener: RewardListener? = null
    /**
     * Holds loadParams.rewardId, not loadParams.placementId. show uses it to pick a show overload,
     * and the show and destroy logs print it.
     */
    private var placementId: String? = null

    /**
     * One instance is shared by every handler created by load, so all callbacks go to the same
     * listener fields.
     */
    private val rewardVideoListener = object : RewardVideoWithCodeListener {

        private fun onAdCloseLog(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) = "onAdClose: $mBridgeIds | $rewardInfo"

        private fun onAdShowLog(mBridgeIds: MBridgeIds?) = "onAdShow: $mBridgeIds"

        private fun onEndcardShowLog(mBridgeIds: MBridgeIds?) = "onEndcardShow: $mBridgeIds"

        private fun onLoadSuccessLog(mBridgeIds: MBridgeIds?) = "onLoadSuccess: $mBridgeIds"

        private fun onShowFailLog(errorCode: Int, errorMessage: String?, mBridgeIds: MBridgeIds?): String =
            "onShowFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mBridgeIds"

        private fun onVideoAdClickedLog(mBridgeIds: MBridgeIds?): String = "onVideoAdClicked: $mBridgeIds"

        private fun onVideoCompleteLog(mBridgeIds: MBridgeIds?): String = "onVideoComplete: $mBridgeIds"

        private fun onVideoLoadFailLog(errorCode: Int, errorMessage: String?, mBridgeIds: MBridgeIds?): String =
            "onVideoLoadFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mBridgeIds"

        private fun onVideoLoadSuccessLog(mediationAdapter: RewardedMediationCustomAdapter, mBridgeIds: MBridgeIds?) =
            "onVideoLoadSuccess creativeId ${mediationAdapter.rewardVideoHandler?.creativeIdWithUnitId} requestId: ${mediationAdapter.rewardVideoHandler?.requestId} for $mBridgeIds"

        override fun onAdClose(mBridgeIds: MBridgeIds, rewardInfo: RewardInfo) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { onAdCloseLog(mBridgeIds, rewardInfo) }
            // The reward listener is called before onDismissed, so the reward arrives ahead of the
            // dismissal. When isCompleteView is false, only onDismissed runs.
            if (rewardInfo.isCompleteView) {
                rewardListener?.onEarnReward()
            }
            showListener?.onDismissed()
        }

        override fun onAdShow(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { onAdShowLog(mBridgeIds) }
            showListener?.onShowed()
        }

        override fun onEndcardShow(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { onEndcardShowLog(mBridgeIds) }
        }

        // Logged only; load success is reported to the load listener from onVideoLoadSuccess.
        override fun onLoadSuccess(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { onLoadSuccessLog(mBridgeIds) }
        }

        override fun onShowFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.getMintegralCategory()) { onShowFailLog(errorCode, errorMessage, mbridgeIds) }
            // Only the error code goes into ShowFailed; the message is only logged.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorCode))
        }

        override fun onVideoAdClicked(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { onVideoAdClickedLog(mBridgeIds) }
            showListener?.onClicked()
        }

        // Logged only; the reward decision waits for onAdClose and its isCompleteView flag.
        override fun onVideoComplete(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { onVideoCompleteLog(mBridgeIds) }
        }

        override fun onVideoLoadFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.getMintegralCategory()) { onVideoLoadFailLog(errorCode, errorMessage, mbridgeIds) }
            // Wraps the SDK code and message in RequestFailed, with null as its second argument.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode, null, errorMessage))
        }

        override fun onVideoLoadSuccess(mBridgeIds: MBridgeIds) {
            XMediatorLogger.info(Category.getMintegralCategory()) { onVideoLoadSuccessLog(this@RewardedMediationCustomAdapter, mBridgeIds) }
            // The creative id is read from the stored handler, so it is null if the field is still
            // unassigned when this fires.
            loadListener?.onLoaded(AdapterLoadInfo(rewardVideoHandler?.creativeIdWithUnitId))
        }
    }

    private fun loadLog(loadParams: MintegralLoadParams) = "RewardedMediationCustomAdapter#load: $loadParams"

    private fun showLog() = "RewardedMediationCustomAdapter#show: $placementId"

    private fun destroyLog() = "RewardedMediationCustomAdapter#destroy: $placementId"

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        XMediatorLogger.debug(Category.getMintegralCategory()) { loadLog(loadParams) }
        // Overwritten by every load, and null when no rewardId is given; show reads whatever the
        // latest load stored.
        placementId = loadParams.rewardId
        // The handler gets the listener before load() so the load callbacks can reach it, and the
        // field is assigned only after load() returns.
        val handler = MBRewardVideoHandler(activity, loadParams.placementId, loadParams.unitId)
        handler.setRewardVideoListener(rewardVideoListener)
        handler.load()
        rewardVideoHandler = handler
    }

    override fun show() {
        XMediatorLogger.debug(Category.getMintegralCategory()) { showLog() }
        // Passes the stored reward id to the handler only when one was given
        if (placementId.isNullOrBlank()) {
            // Null, "" and "  " all lead here, so show() is called with no reward id.
            rewardVideoHandler?.show()
        } else {
            // A non-blank value such as "coins" leads to show("coins").
            rewardVideoHandler?.show(placementId)
        }
    }

    override fun destroy() {
            XMediatorLogger.debug(Category.getMintegralCategory()) { destroyLog() }
            // Detaching the listener stops callbacks from reaching this adapter's listeners, but
            // the handler stays stored and isReady still asks it.
            rewardVideoHandler?.setRewardVideoListener(null)
    }

    /**
     * False before any load; after that it returns whatever the handler's isReady reports.
     */
    override fun isReady(): Boolean = rewardVideoHandler?.isReady ?: false

    override fun setShowListener(listener: AdapterShowListener) {
        showListener = listener
    }

    override fun setLoadListener(listener: LoadableListener) {
        loadListener = listener
    }

    override fun setRewardListener(listener: RewardListener) {
        // Stored so onAdClose can grant a reward; if it is never set, completed views are
        // dismissed without a reward.
        rewardListener = listener
    }
}
