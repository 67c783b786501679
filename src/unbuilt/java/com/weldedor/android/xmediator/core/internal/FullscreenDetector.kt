/*
 * Watches one activity's lifecycle through application-wide callbacks and fires a close callback a
 * fixed time after that activity comes back from a pause. register checks the activity, stores the
 * listener and callback, attaches the callbacks once and starts a monitoring job on an IO-backed
 * scope. A pause of the tracked activity cancels that job and sets wasPaused, and the next resume
 * clears the flag and schedules closeCallback after closeDelay. Stopwatches time each phase so
 * checkDelay can log how far the real wait drifted from the configured one. unregister detaches
 * the callbacks and drops the stored references, after which every lifecycle callback returns
 * early.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class FullscreenDetector(
    private val name: String,
    private val activity: Activity,
    private val dispatchers: DispatcherProvider,
    private val showDelay: Long,
    private val closeDelay: Long,
    private val logTag: String
) : Application.ActivityLifecycleCallbacks {

    private var activityRef: WeakReference<Activity>? = null
    private var wasPaused = false
    private val pauseStopwatch = Stopwatch()
    private var pauseJob: Job? = null
    /**
     * SupervisorJob keeps one failed job from cancelling the scope or the other job launched in
     * it.
     */
    private val scope = CoroutineScope(dispatchers.ioDispatcher.value + SupervisorJob())
    private val resumeStopwatch = Stopwatch()
    private var resumeJob: Job? = null
    /**
     * Guards against attaching the callbacks twice; it is only reset to false when unregistering
     * succeeds.
     */
    private var registered = false
    private var closeCallback: CloseListener? = null
    private var listener: DetectorListener? = null

    fun register(listener: DetectorListener, closeCallback: CloseListener) {
        // When the check fails nothing is stored, so later lifecycle events stay ignored.
        if (!isActivityValid(activity)) {
            XMediatorLogger.warning(tag = logTag) { activityNotValidMessage() }
            return
        }

        activityRef = WeakReference(activity)
        this.closeCallback = closeCallback
        this.listener = listener

        try {
            // Repeated calls still replace the reference, listener and callback above, but they
            // skip attaching and starting the monitor job.
            if (!registered) {
                // Removing first keeps the application from holding this object twice if it was
                // left attached.
                activity.application.unregisterActivityLifecycleCallbacks(this)
                activity.application.registerActivityLifecycleCallbacks(this)
                registered = true
                XMediatorLogger.info(tag = logTag) { registeredMessage() }
                pauseStopwatch.startTime = pauseStopwatch.clock.now()
                val openStopwatch = Stopwatch()
                openStopwatch.startTime = openStopwatch.clock.now()
                val closeStopwatch = Stopwatch()
                closeStopwatch.startTime = closeStopwatch.clock.now()

                // Any earlier monitor job is cancelled before a new one replaces it;
                // onActivityPaused cancels this same job.
                pauseJob?.cancel()
                pauseJob = null
                pauseJob = scope.launch {
                    FullscreenMonitorJob(this@FullscreenDetector, closeStopwatch, openStopwatch)
                }
            }
        } catch (e: Exception) {
            // Exceptions are logged and swallowed; one thrown while attaching leaves registered
            // false, so a later register call tries again.
            XMediatorLogger.warning(tag = logTag) { registerFailedMessage(e) }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        // Events before register or after unregister find no reference and are ignored, as are
        // resumes of other activities.
        val targetActivity = activityRef?.get() ?: return
        // Only a resume that follows a pause of the tracked activity counts; wasPaused is cleared
        // below, so a second resume schedules nothing.
        if (activity == targetActivity && wasPaused) {
            XMediatorLogger.info(tag = logTag) { resumedMessage(activity) }
            resumeStopwatch.startTime = resumeStopwatch.clock.now()

            val stopwatch = Stopwatch()
            stopwatch.startTime = stopwatch.clock.now()
            val closeStopwatch = Stopwatch()
            closeStopwatch.startTime = closeStopwatch.clock.now()

            // A new resume cancels any pending close, so only the latest resume's close fires.
            resumeJob?.cancel()
            resumeJob = null
            wasPaused = false
            resumeJob = scope.launch {
                // resumeStopwatch was started just above, so the wait is close to closeDelay; e.g.
                // closeDelay 3000 with 5 ms spent getting here gives delay(2995), and a
                // non-positive value makes delay return at once.
                val elapsed = closeDelay - resumeStopwatch.elapsed()
                delay(elapsed)
                // Throws if the job was cancelled during the wait, so a cancelled close never
                // reaches the callback.
                ensureActive()
                val actualDelay = closeStopwatch.elapsed()
                // The callback runs on the default dispatcher, not on the main thread.
                withContext(dispatchers.defaultDispatcher.value) {
                    checkDelay(stopwatch, actualDelay, closeDelay, "close")
                    closeCallback?.invoke()
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        val targetActivity = activityRef?.get() ?: return
        if (activity == targetActivity) {
            // Pausing stops the monitor job started in register; resuming does not restart it.
            pauseJob?.cancel()
            pauseJob = null
            wasPaused = true
            XMediatorLogger.info(tag = logTag) { pausedMessage(activity) }
        }
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    private fun isActivityValid(activity: Activity): Boolean {
        // With the toggle off, every activity is accepted, even a finishing or destroyed one.
        if (!XMediatorToggles.fullscreenDetectorValidateActivity) return true

        // Activities that are not LifecycleOwners skip the resumed check and are judged only by
        // their finishing and destroyed state.
        if (activity is LifecycleOwner) {
            val lifecycle = activity.lifecycle
            val state = lifecycle.currentState
            if (!state.isAtLeast(Lifecycle.State.RESUMED)) {
                XMediatorLogger.warning(tag = logTag) { notResumedMessage() }
                return false
            }
        }
        return !activity.isFinishing && !activity.isDestroyed
    }

    fun unregister() {
        if (registered) {
            try {
                // If the activity has been collected, nothing is detached, yet registered still
                // becomes false.
                activityRef?.get()?.application?.unregisterActivityLifecycleCallbacks(this)
                registered = false
                XMediatorLogger.debug(tag = logTag) { unregisteredMessage() }
            } catch (e: Exception) {
                XMediatorLogger.warning(tag = logTag) { unregisterFailedMessage(e) }
            }
        }
        // References are dropped even when not registered, so lifecycle callbacks stop acting
        // right away.
        activityRef = null
        closeCallback = null
        listener = null
    }

    /**
     * stopwatch is read here, after the dispatcher switch, while delay was measured just before
     * it; both are only logged.
     */
    private fun checkDelay(stopwatch: Stopwatch, delay: Long, expectedDelay: Long, event: String) {
        val elapsed = stopwatch.elapsed()
        // Only an overrun of more than 1500 ms past the expected delay warns; e.g. expected 3000
        // with 4600 elapsed is 1600 over and warns, while 4400 only logs at debug.
        if (elapsed - expectedDelay > 1500) {
            XMediatorLogger.warning(tag = logTag) { missingDelayMessage(event, elapsed, expectedDelay, delay) }
        } else {
            XMediatorLogger.debug(tag = logTag) { missingDelayShortMessage(event, elapsed, delay) }
        }
    }

    private fun activityNotValidMessage() =
        "$name Activity ${activity::class.java.name} is not in a valid state. Won't start detector."

    private fun registeredMessage() =
        "$name Registered for ${activity::class.java.name} with close delay $closeDelay and show delay $showDelay"

    private fun unregisteredMessage() =
        "$name Unregistered"

    private fun notResumedMessage() =
        "$name Activity is not resumed. Won't start detector."

    private fun resumedMessage(activity: Activity) =
        "$name onActivityResumed (was paused) for ${activity::class.java.name}"

    private fun pausedMessage(activity: Activity) =
        "$name onPause for ${activity::class.java.name}"

    private fun unregisterFailedMessage(e: Exception) =
        "$name Failed to unregister: ${e.message}"

    private fun registerFailedMessage(e: Exception) =
        "$name Failed to register: ${e.message}"

    private fun missingDelayShortMessage(event: String, elapsed: Long, delay: Long) =
        "$name Missing $event detected after ${elapsed}ms (actually delayed: $delay)"

    private fun missingDelayMessage(event: String, elapsed: Long, expectedDelay: Long, delay: Long) =
        "$name Missing $event detected after ${elapsed}ms (configured: ${expectedDelay}ms, actually delayed: $delay)"
}
