/*
 * Loads and shows a rewarded ad by passing this adapter's listeners and load params on to a
 * FullScreenCustomAdapter. A set of unit ids in the companion object is shared by every instance,
 * so while one adapter holds a unit id, any other adapter that tries to load it fails with
 * ALREADY_LOADED. onLoad claims the unit id before loading, and onDestroy releases it. The
 * registered flag makes sure only the claiming instance releases it.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.getMintegralCategory
import java.lang.ref.WeakReference

class MintegralRewardedAdapter internal constructor(
    private val loadParams: MintegralLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val fullScreenCustomAdapter: FullScreenCustomAdapter
) : RewardedAdapter() {

    // Set once this adapter has claimed its unit id in loadedUnitIds
    private var registered: Boolean = false

    override fun onLoad() {

        XMediatorLogger.debug(Category.getMintegralCategory()) { "MintegralRewardedAdapter#onLoad unitId: ${loadParams.unitId}" }

        val activity = activityWeakReference.get()
        val unitId = loadParams.unitId

        // The activity is only held weakly, so it may already be gone. In that case the load fails
        // before the unit id is claimed, and registered stays false.
        if (activity == null) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { "MintegralRewardedAdapter#onLoad activity is null" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode = REQUEST_FAILED_REASON_MISSING_ACTIVITY))
        } else {
            // Another adapter still holds this unit id. Failing here without setting registered
            // means this instance's onDestroy cannot remove the other adapter's claim.
            if (loadedUnitIds.contains(unitId)) {
                XMediatorLogger.debug(Category.getMintegralCategory()) { "MintegralRewardedAdapter#onLoad ALREADY_LOADED" }
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode = REQUEST_FAILED_REASON_ALREADY_LOADED))
            } else {
                registered = true
                loadedUnitIds.add(unitId)
                loadAd(activity)
            }
        }
    }

    private fun loadAd(activity: Activity) {

        // The listener is handed over before load starts, so the custom adapter already has it
        // when it reports the outcome.
        fullScreenCustomAdapter.loadListener = loadListener
        fullScreenCustomAdapter.load(activity, loadParams)
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.getMintegralCategory()) { "MintegralRewardedAdapter#onDestroy unitId: ${loadParams.unitId}" }

        // For example, adapter A claims "u1" and adapter B is then rejected. Destroying B leaves
        // "u1" claimed, and only destroying A frees it for a new load.
        if (registered) {
            loadedUnitIds.remove(loadParams.unitId)
            fullScreenCustomAdapter.destroy()
        }
    }

    override fun onShowed(activity: Activity) {

        XMediatorLogger.debug(Category.getMintegralCategory()) { "MintegralRewardedAdapter#onShowed unitId: ${loadParams.unitId}" }

        // The reward and show listeners are attached only at show time, right before show is
        // called.
        fullScreenCustomAdapter.setRewardListener(rewardListener)
        fullScreenCustomAdapter.showListener = showListener
        fullScreenCustomAdapter.show()
    }

    override fun isReady(): Boolean = fullScreenCustomAdapter.isReady()

    companion object {
        const val REQUEST_FAILED_REASON_MISSING_ACTIVITY = "MISSING_ACTIVITY"
        const val REQUEST_FAILED_REASON_ALREADY_LOADED = "ALREADY_LOADED"

        // Unit ids currently claimed by a rewarded adapter; a unit id can only be loaded by one adapter at a time
        val loadedUnitIds = HashSet<String>()
    }
}
