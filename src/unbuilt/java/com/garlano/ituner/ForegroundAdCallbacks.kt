/*
 * Shows an app-open ad when the app returns to the foreground. A started-activity count detects
 * the change from zero started activities to one. firstStartPending is re-armed when the count
 * drops to zero, which limits the ad to one per return.
 */
package com.garlano.ituner

import android.app.Activity
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.application.ActivityLifecycleListener
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class ForegroundAdCallbacks(
    private val startedActivities: AtomicInteger,
    private val firstStartPending: AtomicBoolean,
    private val application: MyApplication,
) : ActivityLifecycleListener {
    override fun onActivityStarted(activity: Activity) {
        // Only reacts when the app comes back to the foreground
        val started = startedActivities.incrementAndGet()
        // Short-circuiting leaves the flag untouched when started isn't 1, for example A started
        // gives 1, A stopped gives 0, B started gives 1. If the skip check then blocks the ad, the
        // flag stays consumed until the next stop to zero.
        if (started == 1 && firstStartPending.getAndSet(false) && !AdManager.shouldSkipAppOpenAd()) {
            application.invokeShowAppOpenAd(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedActivities.decrementAndGet() <= 0) {
            firstStartPending.set(true)
        }
    }
}
