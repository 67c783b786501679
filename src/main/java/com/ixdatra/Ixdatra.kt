package com.ixdatra

import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import com.ixdatra.atomic.AtomicFlag
import com.ixdatra.consent.ConsentManager
import com.ixdatra.ping.PingScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Public entry point of the Ixdatra SDK: initialisation with the asset key (the remote config
 * fetch and the partner adapters' initialisation), start and stop of the partners, consent.
 */
@Keep
object Ixdatra {
    const val versionName = "2.1.3"

    private lateinit var appContext: Context

    val context: Context get() = appContext

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val lock = Mutex()
    private val initStarted = AtomicFlag()
    private val listenersInstalled = AtomicFlag()

    @Volatile private var initialized = false
    @Volatile private var ready = false
    @Volatile private var started = false

    private val waiting = mutableListOf<(Boolean) -> Unit>()

    @JvmStatic
    fun getVersionName(): String = versionName

    @JvmStatic
    fun setContext(context: Context) {
        appContext = context.applicationContext ?: context
    }

    @JvmStatic
    fun isInitialized(): Boolean = initialized

    @JvmStatic
    fun isReady(): Boolean = ready

    @JvmStatic
    fun isStarted(): Boolean = started

    /** Ids of the partner adapters declared in the manifest. */
    @JvmStatic
    fun getFoundAdapters(): List<String> = PartnerRegistry.adapters.map { it.id }

    /**
     * Stores the asset key, loads the adapters, fetches the remote config and initialises the
     * partners it names. With [autoStart] the partners are started once this is done.
     */
    @JvmStatic
    fun initialize(application: Application, assetKey: String, autoStart: Boolean) {
        com.ixdatra.initialize(application)
        Settings.setAssetKey(application, assetKey)
        installConsentListeners(application)
        if (!initStarted.set()) {
            if (autoStart) start(application)
            return
        }
        // A new attempt after a failed one: callers wait for its result.
        synchronized(waiting) { initialized = false }
        scope.launch {
            val success = runCatching {
                val config = keyState.fetchKeyState(application, assetKey).getOrThrow()
                ConfigStore.save(application, config)
                PartnerRegistry.initializeAll(application, config)
            }.onFailure { IxdatraLog.e("Ixdatra initialization failed", it) }.isSuccess
            val callbacks = synchronized(waiting) {
                initialized = true
                ready = success
                waiting.toList().also { waiting.clear() }
            }
            // A failed initialisation is tried again on the next initialize call.
            if (!success) initStarted.reset()
            IxdatraLog.i("Ixdatra initialized (ready = $success)")
            callbacks.forEach { runCatching { it(success) } }
            if (autoStart) start(application)
        }
    }

    /** Runs [callback] once initialisation has finished (at once when it already has). */
    @JvmStatic
    fun waitForInitialization(callback: (Boolean) -> Unit) {
        val now = synchronized(waiting) {
            if (initialized) true else {
                waiting.add(callback)
                false
            }
        }
        if (now) callback(ready)
    }

    @JvmStatic
    fun start(application: Application) {
        waitForInitialization { success ->
            if (!success) return@waitForInitialization
            scope.launch {
                lock.withLock {
                    started = true
                    PartnerRegistry.startSuspend(application)
                    PingScheduler.start(application)
                }
            }
        }
    }

    @JvmStatic
    fun stop(application: Application) {
        scope.launch {
            lock.withLock {
                started = false
                PingScheduler.stop(application)
                PartnerRegistry.stopSuspend(application)
            }
        }
    }

    @JvmStatic
    fun disableAdapter(application: Application, name: String, disabled: Boolean) {
        PartnerRegistry.setAdapterEnabled(application, name, disabled)
    }

    @JvmStatic
    fun enableBackgroundLocation(application: Application, enabled: Boolean) {
        Settings.setBackgroundLocationEnabled(application, enabled)
    }

    private fun installConsentListeners(context: Context) {
        if (!listenersInstalled.set()) return
        ConsentManager.addListener { data -> PartnerRegistry.notifyConsentChange(context, data) }
        PingScheduler.init(context)
        scope.launch(Dispatchers.Main) {
            TcStringListener.start(context)
            ConsentPreferenceListener.start(context)
        }
    }

    @Keep
    object Consent {
        /** Stores the user's consent given outside a TCF string. */
        @JvmStatic
        fun set(context: Context, granted: Boolean) {
            ConsentManager.set(context, granted)
        }
    }
}
