/*
 * Starts the application's startup trace when the first activity is created, counts started
 * activities, and clears the trace once that count falls to zero.
 */
package com.garlano.ituner

import android.app.Activity
import android.os.Bundle
import com.garlano.ituner.application.ActivityLifecycleListener
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class FirstActivityTraceCallbacks(
    private val startupTraceArmed: AtomicBoolean,
    private val application: MyApplication,
    private val startedActivities: AtomicInteger,
) : ActivityLifecycleListener {
    /**
     * getAndSet makes the arming flag one-shot, even if several activities are created on
     * different threads.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Starts the startup trace only for the first created activity
        if (startupTraceArmed.getAndSet(false)) {
            application.startupTrace!!.start()
        }
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities.incrementAndGet()
    }

    /**
     * Any stop event removes this listener, even while other activities are still started.
     */
    override fun onActivityStopped(activity: Activity) {
        if (startedActivities.decrementAndGet() <= 0) {
            application.startupTrace = null
        }
        application.unregisterActivityLifecycleCallbacks(this)
    }
}
