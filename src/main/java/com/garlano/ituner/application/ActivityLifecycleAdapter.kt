/*
 * Every Application.ActivityLifecycleCallbacks method gets an empty default body here, so an
 * implementer overrides only the callbacks it needs and the rest do nothing.
 */
package com.garlano.ituner.application

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Provides default empty implementations for lifecycle callbacks.
 */
interface ActivityLifecycleAdapter: Application.ActivityLifecycleCallbacks {
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
}
