/*
 * Opens the diagnostics screen when a triple tap is detected. install wraps the window callback of
 * the current activity, and through a lifecycle listener of each activity as it resumes, so that
 * touches reach a TripleTapDetector. The detector's callback launches DiagnosticsActivity from
 * whatever activity is current at that moment.
 */
package com.ixdatra

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixdatra.atomic.AtomicFlag
import com.ixdatra.diagnostics.DiagnosticsActivity
import com.ixdatra.lifecycle.ActivityLifecycle

object DiagnosticsGesture {
    /**
     * A single detector is shared by every wrapped window, so tap tracking is not kept per
     * activity.
     */
    private val touchTracker = TripleTapDetector { openFromCurrent() }

    private val installed = AtomicFlag()

    private val lifecycleListener = object : ActivityLifecycle.Listener {
        override fun onResume(activity: Activity) {
            attachCallback(activity)
        }
    }

    /**
     * Installs gesture adapter
     */
    fun install() {
        // When set() returns false the call ends here, which keeps the listener from being added
        // twice.
        if (!installed.set()) {
            return
        }

        // The current activity may already be resumed before the listener exists, so it is wrapped
        // directly.
        ActivityLifecycle.getCurrent()?.let { current -> attachCallback(current) }

        ActivityLifecycle.addListener(lifecycleListener)

        IxdatraLog.v("Diagnostics gesture installed")
    }

    private fun attachCallback(activity: Activity): Boolean {
        return runCatching {
            // A failed require is caught by runCatching and gives false, so the diagnostics screen
            // itself is never wrapped.
            require(activity !is DiagnosticsActivity)

            // With no window or callback the block ends normally, so the result is true although
            // nothing was wrapped.
            val current = activity.window?.callback ?: return@runCatching

            // Stops a second wrapper from being added when the same activity resumes again.
            require(current !is WindowCallbackWrapper)

            activity.window.callback = WindowCallbackWrapper(current, touchTracker::onTouchEvent)
        }.isSuccess
    }

    /**
     * Launches diagnostics activity
     */
    fun launchDiagnostics(context: Context): Boolean {
        return runCatching {
            val intent = Intent(context, DiagnosticsActivity::class.java)

            // NEW_TASK lets the launch work when the given context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context.startActivity(intent)
        }.isSuccess
    }

    private fun openFromCurrent() {
        ActivityLifecycle.getCurrent()?.let { launchDiagnostics(it) }
    }
}
