/*
 * Writes create, resume and pause transitions as Crashlytics log lines, so a crash report shows
 * whether the app was last in the foreground or the background.
 */
package com.garlano.ituner

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.firebase.crashlytics.FirebaseCrashlytics

class LifecycleLogger : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        FirebaseCrashlytics.getInstance().log("Lifecycle app created")
    }

    override fun onResume(owner: LifecycleOwner) {
        FirebaseCrashlytics.getInstance().log("Lifecycle app resumed (foreground)")
    }

    override fun onPause(owner: LifecycleOwner) {
        FirebaseCrashlytics.getInstance().log("Lifecycle app paused (background)")
    }
}
