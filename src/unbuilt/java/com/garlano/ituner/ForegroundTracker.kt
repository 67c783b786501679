/*
 * Counts started activities in a shared counter and shows an app-open ad when the app comes back
 * to the foreground. Stopping the last started activity sets the shared pending flag. The next
 * start that moves the count from zero to one clears that flag and calls triggerAppOpenAd unless
 * AdManager reports premium. Both atomics come from the caller, which sets their starting values.
 */
package com.garlano.ituner

import android.app.Activity
import android.os.Bundle
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.application.ActivityLifecycleAdapter
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class ForegroundTracker(
    private val startedCount: AtomicInteger,
    private val pendingOpenAd: AtomicBoolean,
    private val app: AppApplication
) : ActivityLifecycleAdapter {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        super.onActivityCreated(activity, savedInstanceState)
    }

    override fun onActivityStarted(activity: Activity) {
        // The && checks stop at the first false one. The count changes on every start, but the
        // flag is read and cleared only when the count reaches 1, and a premium user clears the
        // flag without getting an ad. For example, count 0 with the flag pending gives count 1,
        // the flag cleared, and an ad for a non-premium user.
        if (startedCount.incrementAndGet() == 1 && pendingOpenAd.getAndSet(false) &&
            !AdManager.isPremium) {
            app.triggerAppOpenAd(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // The test is <= 0 rather than == 0, so the flag is also set if the count has gone below
        // zero.
        if (startedCount.decrementAndGet() <= 0) {
            pendingOpenAd.set(true)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        super.onActivitySaveInstanceState(activity, outState)
    }

    override fun onActivityDestroyed(activity: Activity) {
        super.onActivityDestroyed(activity)
    }
}
