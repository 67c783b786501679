package com.garlano.ituner.application.foreground

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.atomic.AtomicInteger

/**
 * Observes app-wide activity lifecycle events to detect transitions to and from the foreground.
 *
 * Implementations can override [onForeground] and [onBackground] to handle these transitions.
 * Use [excludedActivities] to prevent specific activities from triggering foreground/background callbacks.
 */
abstract class ForegroundTracker {

    /** List of activity classes to ignore when tracking foreground/background transitions. */
    var excludedActivities: List<Class<out Activity>> = emptyList()

    /** Tracks the number of currently visible (started) activities. */
    private val startedCount = AtomicInteger(0)

    /** Called when the app transitions from background to foreground. */
    abstract fun onForeground(activity: Activity)

    /** Called when the app transitions from foreground to background. */
    abstract fun onBackground(activity: Activity)

    /**
     * Registrar for attaching a [ForegroundTracker] to an [Application] instance.
     */
    companion object Registrar {

        /**
         * Registers the given [observer] to track activity lifecycle on the provided [application].
         */
        fun register(application: Application, observer: ForegroundTracker) {
            application.registerActivityLifecycleCallbacks(
                object : Application.ActivityLifecycleCallbacks {
                    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                    override fun onActivityDestroyed(activity: Activity) {}
                    override fun onActivityPaused(activity: Activity) {}
                    override fun onActivityResumed(activity: Activity) {}

                    // Android starts the next activity before stopping the previous one, so moving
                    // between tracked activities takes the count 1, 2, 1 and no background
                    // callback fires in between.
                    override fun onActivityStarted(activity: Activity) {
                        // An excluded activity short-circuits before incrementAndGet, so it never
                        // changes the count. Only the step from 0 to 1 fires onForeground.
                        if (activity::class.java !in observer.excludedActivities &&
                            observer.startedCount.incrementAndGet() == 1) {
                            observer.onForeground(activity)
                        }
                    }

                    override fun onActivityStopped(activity: Activity) {
                        // This uses the same short-circuit as the start callback. onBackground
                        // fires only when the last counted activity stops and the count returns to
                        // 0.
                        if (activity::class.java !in observer.excludedActivities &&
                            observer.startedCount.decrementAndGet() == 0) {
                            observer.onBackground(activity)
                        }
                    }
                })
        }
    }
}
