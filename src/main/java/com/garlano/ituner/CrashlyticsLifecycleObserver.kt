/*
 * Writes Crashlytics log lines when the observed owner is created, resumed and paused, so a crash
 * report's log shows the last foreground or background change. Start, stop and destroy fall
 * through to the interface's empty defaults.
 */
package com.garlano.ituner

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsLifecycleObserver : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        FirebaseCrashlytics.getInstance().log("Lifecycle app created")
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        FirebaseCrashlytics.getInstance().log("Lifecycle app resumed (foreground)")
    }

    override fun onPause(owner: LifecycleOwner) {
        FirebaseCrashlytics.getInstance().log("Lifecycle app paused (background)")
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }
}
