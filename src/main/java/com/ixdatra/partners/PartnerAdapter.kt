package com.ixdatra.partners

import android.content.Context
import androidx.core.content.edit
import com.ixdatra.IxdatraLog
import com.ixdatra.consent.models.ConsentData
import com.ixdatra.models.Extras
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.CoroutineContext

/**
 * A partner SDK run by Ixdatra. Each step runs in order on the adapter's own scope and returns
 * its job; the hooks do the partner's work, and a hook that throws leaves the state unchanged.
 */
abstract class PartnerAdapter(
    val id: String,
    val name: String,
    val version: String?,
) : CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Default

    private val lock = Mutex()

    @Volatile private var initialized = false
    @Volatile private var started = false

    /** Whether Ixdatra wants the partner running (start called, stop not since). */
    @Volatile protected var wanted = false

    fun isInitialized(): Boolean = initialized

    fun isStarted(): Boolean = started

    /** Initialised and not disabled by the app. */
    fun isReady(): Boolean = initialized && !isDisabled()

    fun isDisabled(): Boolean = disabled ?: false

    @Volatile private var disabled: Boolean? = null

    private fun prefs(context: Context) =
        context.getSharedPreferences("com.ixdatra.adapters", Context.MODE_PRIVATE)

    /** Reads the stored disabled flag before any other step. */
    fun warmUp(context: Context) {
        disabled = prefs(context).getBoolean(id, false)
    }

    protected open suspend fun onInitialize(context: Context, extras: Extras) {}

    protected open suspend fun onStart(context: Context) {}

    protected open suspend fun onStop(context: Context) {}

    protected open suspend fun onClearUserData(context: Context) {}

    /** Whether the partner may start now; the consent adapters check the consent here. */
    protected open fun canStart(context: Context): Boolean = true

    protected open suspend fun onConsentChange(context: Context, consentData: ConsentData) {}

    private fun step(what: String, block: suspend () -> Unit): Job = launch {
        lock.withLock {
            runCatching { block() }.onFailure { IxdatraLog.d("$name adapter: $what failed", it) }
        }
    }

    fun initialize(context: Context, extras: Extras): Job = step("initialize") {
        if (disabled == null) warmUp(context)
        onInitialize(context, extras)
        initialized = true
    }

    fun start(context: Context): Job = step("start") {
        wanted = true
        if (started || !isReady() || !canStart(context)) return@step
        onStart(context)
        started = true
        IxdatraLog.v("$name adapter started")
    }

    fun stop(context: Context): Job = step("stop") {
        wanted = false
        if (!started) return@step
        started = false
        onStop(context)
        IxdatraLog.v("$name adapter stopped")
    }

    fun disable(context: Context, value: Boolean): Job = step("disable") {
        disabled = value
        prefs(context).edit { putBoolean(id, value) }
        if (value && started) {
            started = false
            onStop(context)
        }
    }

    fun clearUserData(context: Context): Job = step("clear user data") { onClearUserData(context) }

    fun notifyConsentChange(context: Context, consentData: ConsentData): Job =
        step("consent change") { onConsentChange(context, consentData) }

    /** Runs a start or stop as the consent changed, within the current step. */
    protected suspend fun applyConsent(context: Context, allowed: Boolean) {
        if (!allowed && started) {
            started = false
            onStop(context)
        } else if (allowed && wanted && !started && isReady()) {
            onStart(context)
            started = true
        }
    }
}
