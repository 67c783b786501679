package com.ixdatra.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.ixdatra.atomic.AtomicFlag
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet

/** Tracks the resumed activity of the process and tells listeners about resumes. */
object ActivityLifecycle {
    private val initialized = AtomicFlag()
    private val listeners = CopyOnWriteArraySet<Listener>()
    private var current: WeakReference<Activity>? = null

    fun getCurrent(): Activity? = current?.get()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    internal fun initialize(context: Context) {
        if (!initialized.set()) return
        val application = context.applicationContext as? Application ?: return
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            current = WeakReference(activity)
            listeners.forEach { it.onResume(activity) }
        }

        override fun onActivityPaused(activity: Activity) {
            if (current?.get() === activity) current = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    interface Listener {
        fun onResume(activity: Activity)
    }
}
