/*
 * Starts a partner background service the first time the process comes to the foreground after
 * onStart, and stops it in onStop. onInitialize must run first, because it stores the application
 * context, provider name and foreground choice that the lifecycle listener and service intent
 * read. A shared started flag keeps repeated foreground events from starting the service again
 * until a stop resets it. Below API level Q, start and stop do nothing.
 */
package com.ixdatra.adapters.calbevan

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.ContextCompat
import com.calbevan.background_service_plugin.BackgroundService
import com.ixdatra.IxdatraLog
import com.ixdatra.atomic.AtomicFlag
import com.ixdatra.lifecycle.ProcessLifecycle
import com.ixdatra.models.Extras
import com.ixdatra.partners.ConsentPartnerAdapter
import com.ixdatra.partners.extensions.testNotNullOrEmpty

/**
 * Partner adapter that runs the Calbevan background service once the process comes to the foreground.
 */
internal class CalbevanAdapter : ConsentPartnerAdapter(
    id = "calbevan",
    name = "Calbevan",
    version = "1.0.0.1",
) {

    override val consentConfig: CalbevanConsent
        get() = CalbevanConsent

    private var context: Context? = null

    private var provider: String? = null

    private var foreground: Boolean? = null

    private val started = AtomicFlag()

    private val lifecycleListener = object : ProcessLifecycle.Listener {
        override fun onForeground() {
            // Later foreground events return here until a stop resets the flag. If onInitialize
            // has not run, context is null, so nothing starts and nothing is logged.
            if (started.isSet()) return
            context?.startService()
                ?.onFailure { IxdatraLog.d("Calbevan SDK service has failed to start", it) }
                ?.onSuccess { IxdatraLog.v("Calbevan SDK service has been started successfully") }
        }
    }

    private fun Context.getServiceIntent(): Intent {
        return Intent(this, BackgroundService::class.java)
    }

    /**
     * Starts the background service, in the foreground when requested, and marks it as started.
     */
    private fun Context.startService(): Result<Boolean> {
        return runCatching {
            val providerNotNull = provider.testNotNullOrEmpty()
            // A missing foreground extra counts as false, so the service starts as a plain
            // service.
            val foregroundSet = foreground ?: false
            val service = getServiceIntent().apply {
                putExtra("extra_foreground", foregroundSet)
                putExtra("src_provider_name", providerNotNull)
            }
            // The one-argument startService call below is the platform Context method, not this
            // extension. The flag is set only if the start call does not throw.
            if (foregroundSet) ContextCompat.startForegroundService(this, service)
            else startService(service)
            started.set()
        }
    }

    private fun Context.stopService(): Result<Unit> {
        return runCatching {
            // This calls the platform Context.stopService with a matching intent. started is reset
            // only when that call does not throw, so the next onStart can start the service again.
            stopService(getServiceIntent())
            started.reset()
        }
    }

    override suspend fun onInitialize(context: Context, extras: Extras) {
        // The application context is kept so the adapter does not hold a shorter-lived context
        // such as an activity.
        this.context = context.applicationContext
        this.provider = extras.getString(KEY_PROVIDER).testNotNullOrEmpty()
        this.foreground = extras.getBoolean(KEY_FOREGROUND)
    }

    override suspend fun onStart(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        provider.testNotNullOrEmpty()
        ProcessLifecycle.addListener(lifecycleListener, notifyImmediately = true)
    }

    override suspend fun onStop(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        ProcessLifecycle.removeListener(lifecycleListener)
        context.stopService()
            .onFailure { IxdatraLog.d("Calbevan SDK service has failed to stop", it) }
            .onSuccess { IxdatraLog.v("Calbevan SDK service has been stopped successfully") }
    }

    companion object {

        private const val KEY_PROVIDER: String = "provider"

        private const val KEY_FOREGROUND: String = "foreground"
    }
}
