/*
 * Adapts an interstitial to the mediation layer by handing load, show, readiness and destroy to a
 * FullScreenCustomAdapter. A companion set of unit ids is shared by all instances: once an id is
 * claimed, every later onLoad for that id fails with ALREADY_LOADED until the instance that
 * claimed it is destroyed. Listeners are copied to the delegate only when they are needed,
 * loadListener when loading and showListener when showing.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.getMintegralCategory
import java.lang.ref.WeakReference

internal class MintegralInterstitialAdapter(
    private val loadParams: MintegralLoadParams,
    private val activityReference: WeakReference<Activity>,
    private val fullScreenCustomAdapter: FullScreenCustomAdapter
) : InterstitialAdapter() {

    override val isReady: Boolean
        get() = fullScreenCustomAdapter.isReady

    /**
     * Marks that this instance claimed its unitId, so onDestroy removes only an id it added and
     * leaves another instance's entry alone.
     */
    private var loadStarted: Boolean = false

    companion object {
        /**
         * This saves all the added unitIds and validates if a load can be done with those or not.
         */
        private val loadedUnitIds: HashSet<String> = hashSetOf()
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.getMintegralCategory()) { "call onDestroy unitId: ${loadParams.unitId}" }
        if (loadStarted) {
            // Freeing the id lets the next adapter for this unit load; an instance that never
            // started a load skips the delegate's destroy as well.
            loadedUnitIds.remove(loadParams.unitId)
            fullScreenCustomAdapter.destroy()
        }
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.getMintegralCategory()) { "call onLoad unitId: ${loadParams.unitId}" }
        val activity = activityReference.get()
        when {
            activity == null -> {
                XMediatorLogger.debug(Category.getMintegralCategory()) { "MISSING_ACTIVITY unitId: ${loadParams.unitId}" }
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(networkName = "MISSING_ACTIVITY")
                )
            }

            // An unseen unitId is claimed before the delegate load starts, so a second onLoad on
            // this same instance also hits ALREADY_LOADED.
            loadedUnitIds.contains(loadParams.unitId).not() -> {
                loadStarted = true
                loadedUnitIds.add(loadParams.unitId)
                loadWithActivity(activity)
            }

            else -> {
                XMediatorLogger.debug(Category.getMintegralCategory()) { "ALREADY_LOADED unitId: ${loadParams.unitId}" }
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(networkName = "ALREADY_LOADED")
                )
            }
        }
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.getMintegralCategory()) { "call onShowed unitId: ${loadParams.unitId}" }
        // The show listener is passed over at show time, so a listener set after loading still
        // reaches the delegate.
        fullScreenCustomAdapter.showListener = showListener
        fullScreenCustomAdapter.show()
    }

    private fun loadWithActivity(activity: Activity) {
        fullScreenCustomAdapter.loadListener = loadListener
        fullScreenCustomAdapter.load(activity, loadParams)
    }
}
