package com.ixdatra.ping

import android.content.Context
import com.ixdatra.ConfigStore
import com.ixdatra.PingConfig
import com.ixdatra.Ixdatra
import com.ixdatra.IxdatraLog
import com.ixdatra.atomic.AtomicFlag
import com.ixdatra.consent.ConsentManager
import com.ixdatra.consent.models.ConsentData
import com.ixdatra.lifecycle.ProcessLifecycle
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Schedules the Ixdatra ping.
 *
 * The ping is driven in-process:
 *  - an attempt when the scheduler is started (gated by consent),
 *  - re-attempts on the app going to foreground (via [ProcessLifecycle]) once the interval has
 *    elapsed.
 */
internal object PingScheduler {

    /** Default ping interval when the config doesn't specify one (12 hours, in minutes). */
    private val DEFAULT_INTERVAL_MINUTES: Long = TimeUnit.HOURS.toMinutes(12)

    private val scope: CoroutineScope by lazy { MainScope() }
    private val initialized = AtomicFlag()
    private val started = AtomicFlag()

    /** Held so the foreground observer can read the application Context at lifecycle time. */
    private var appContext: Context? = null

    private val foregroundListener = object : ProcessLifecycle.Listener {
        override fun onForeground() {
            // appContext stays null until init runs, so foreground events do nothing before then.
            appContext?.let { context ->
                if (isDue()) this@PingScheduler.startWorker(context, force = true)
            }
        }
    }

    /**
     * Registers the consent listener. Runs only once; the ping itself is started via [start].
     */
    fun init(context: Context) {
        // Only the call that sets the flag goes on, so repeated init calls do not register more
        // consent listeners.
        if (!initialized.set()) return
        appContext = context.applicationContext
        // Consent changes start or stop the ping through setActive, whether or not start was
        // called.
        ConsentManager.addListener { data -> onConsentChanged(context, data) }
    }

    /**
     * Kicks off the ping if the SDK is started, the config enables pinging and consent allows it.
     * Runs only once until [stop] is called.
     */
    fun start(context: Context) {
        // Eligibility is checked before the started flag is set, so an ineligible call leaves the
        // scheduler startable by a later call.
        if (!isEligible(context)) return
        if (!started.set()) return

        // isDue returns false until started is set, so this check has to come after started.set().
        val force = isDue()
        IxdatraLog.v("Starting ping worker (force = $force)")
        startWorker(context, force)
        ProcessLifecycle.addListener(foregroundListener)
    }

    /**
     * Stops the ping worker and the foreground re-attempts.
     */
    fun stop(context: Context) {
        IxdatraLog.v("Stopping ping worker")
        ProcessLifecycle.removeListener(foregroundListener)
        scope.launch { PingWorker.cancel(context) }
        // The cancel above runs later on the main scope, while the flag is reset at once, so start
        // can be called again right away.
        started.reset()
    }

    /** Starts or stops the ping. */
    fun setActive(context: Context, active: Boolean) {
        if (active) start(context) else stop(context)
    }

    // ---- Internals ----

    /**
     * Returns true iff the SDK has started, the config enables pinging, and consent currently
     * allows collecting personal data.
     */
    private fun isEligible(context: Context): Boolean =
        Ixdatra.isStarted() &&
                isEnabledInConfig() &&
                ConsentManager.canCollectPersonalData(context)

    /** Re-evaluates eligibility when consent changes. */
    private fun onConsentChanged(context: Context, data: ConsentData) {
        setActive(context, data.canCollectPersonalData(context))
    }

    private fun loadConfig(): PingConfig? = ConfigStore.current()?.ping

    private fun isEnabledInConfig(): Boolean = loadConfig()?.enabled == true
    /**
     * A missing config or interval falls back to 12 hours, which is 720 minutes.
     */
    private fun getConfiguredIntervalMinutes(): Long = loadConfig()?.intervalMinutes ?: DEFAULT_INTERVAL_MINUTES
    /**
     * For example, 720 minutes gives 43,200,000 ms.
     */
    private fun getIntervalMillis(): Long = TimeUnit.MINUTES.toMillis(getConfiguredIntervalMinutes())

    /**
     * Whether the ping has been started, the app is in the foreground and at least the configured
     * interval has elapsed since the last ping.
     */
    private fun isDue(): Boolean {
        // Before start or after stop, a ping is never due, even if the app is in the foreground.
        if (!started.isSet()) return false

        return ProcessLifecycle.isForeground &&
                PingWorker.millisSinceLastPing() >= getIntervalMillis()
    }

    /** Launches the ping worker on the scheduler's scope. */
    private fun startWorker(context: Context, force: Boolean): Job {
        // The interval is read when the coroutine runs, so it reflects the config at that moment.
        return scope.launch { PingWorker.schedule(context, getIntervalMillis(), force) }
    }
}
