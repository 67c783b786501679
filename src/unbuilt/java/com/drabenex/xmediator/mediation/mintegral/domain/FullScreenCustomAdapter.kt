/*
 * Defines what a Mintegral full-screen ad wrapper must provide: loading with an activity and
 * parsed params, a readiness check, showing, destroying, and attaching load, show and reward
 * listeners.
 */
package com.drabenex.xmediator.mediation.mintegral.domain

import android.app.Activity

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams

internal interface FullScreenCustomAdapter {
    fun load(activity: Activity, loadParams: MintegralLoadParams)
    fun isReady(): Boolean
    fun show()
    fun destroy()
    fun setShowListener(showListener: AdapterShowListener)
    /**
     * This is optional, so wrappers without rewards can leave it out.
     */
    fun setRewardListener(rewardListener: RewardListener) {
        // No-op by default
    }

    fun setLoadListener(loadListener: LoadableListener)
}
