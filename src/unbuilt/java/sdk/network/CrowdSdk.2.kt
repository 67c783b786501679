/*
 * Holds the SDK's shared engines and collectors and starts them once per process. init builds
 * every component, then starts config reloading in a background coroutine, schedules the periodic
 * heartbeat and clears the stored stop flag. The success and failure callbacks run on a
 * Dispatchers.Default thread once the reload finishes, while init itself returns without waiting.
 * ensureReady can run later: it rebuilds the TrueTime collector if it is missing, runs one
 * collection and schedules the heartbeat again.
 */
package sdk.network

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import sdk.network.data.jobScheduler.CollectorWorker
import sdk.network.data.jobScheduler.implementation.PeriodicWorkRequest
import sdk.network.data.jobScheduler.implementation.WorkManagerLite
import sdk.network.data.manager.CollectionManager
import sdk.network.data.remote.network.TracerouteEngine
import sdk.network.data.remote.speedtest.SpeedTestEngine

object CrowdSdk {

    /**
     * Set only inside init, like the other lateinit properties; reading one before init has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var connectivityMonitor: MeasurementUploader

    lateinit var collectionManager: CollectionManager

    lateinit var speedTestEngine: SpeedTestEngine
    lateinit var tracerouteEngine: TracerouteEngine


    lateinit var collectorHolder: MultiLatencyTestEngine
    /**
     * Nullable rather than lateinit so that ensureReady can detect that it is absent and build it.
     */
    private var connectivityCollector: TrueTimeCollector? = null

    /**
     * Never reset here, so after the first init every later call fails.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * The SupervisorJob keeps one failed child from cancelling the scope, so later launches still
     * run.
     */
    private val sdkScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)


    private fun scheduleHeartbeat(appContext: Context) {
        val stable = createAppPrefs(appContext)
        // The flag is stored as a string, and only "true" (any case) counts. A missing value gives
        // null, which is treated as false.
        val isStop = PreferenceStore.readString(stable.dbHelper, "is_stop_called", null)?.toBoolean() == true
        if (isStop) return

        try {
            // The delays are in milliseconds: the first run comes after 15 minutes and later runs
            // every 50 minutes.
            val periodicRequest = PeriodicWorkRequest(
                workerClass = CollectorWorker::class.java,
                initialDelayMs = 900_000L,
                intervalMs = 3000_000L,
                tag = "crowd_sdk_heartbeat",
            )
            WorkManagerLite.enqueue(periodicRequest, appContext)
        } catch (e: Exception) {
            // A scheduling failure is only printed, so init and ensureReady carry on.
            e.printStackTrace()
        }
    }

    /**
     * Sets up the engines and collectors and schedules the heartbeat right away,
     * without waiting for the asynchronous startup work.
     */
    fun init(appContext: Context, onSuccess: ((Any?) -> Unit)?, onFailure: ((Throwable) -> Unit)?) {
        // compareAndSet lets only the first caller through, even across threads. Later callers get
        // onFailure and nothing is rebuilt.
        if (!initialized.compareAndSet(false, true)) {
            onFailure?.invoke(RuntimeException("Init() already called!"))
            return
        }

        // This must be assigned before the launch below, because the coroutine reads
        // collectionManager.
        collectionManager = createCollectionManager(appContext)
        connectivityCollector = createTrueTimeCollector(appContext)
        speedTestEngine = createSpeedTestEngine(appContext)
        tracerouteEngine = TracerouteEngine()
        collectorHolder = MultiLatencyTestEngine()

        DeviceStateReader.instance.init(appContext)

        connectivityMonitor = createConfigRepository(appContext)

        // Runs asynchronously; does not block the heartbeat scheduling below
        sdkScope.launch {
            try {
                handleReloadConfig(collectionManager)
                // This runs on the coroutine's Default-dispatcher thread, not on the thread that
                // called init.
                onSuccess?.invoke(Unit)
            } catch (e: Exception) {
                e.printStackTrace()
                onFailure?.invoke(e)
            }
        }

        scheduleHeartbeat(appContext)

        // The stop flag is cleared after scheduling, so later scheduleHeartbeat calls, such as the
        // one in ensureReady, are not suppressed.
        PreferenceStore.writeBoolean(SdkDbHelper.getInstance(appContext), "is_stop_called", false)
    }

    /**
     * Recreates the collector if needed, runs one collection and
     * schedules the heartbeat again.
     */
    suspend fun ensureReady(context: Context) {
        // The collector is rebuilt when it is null, for example when init has not assigned it in
        // this process.
        if (connectivityCollector == null) {
            connectivityCollector = createTrueTimeCollector(context)
        }
        connectivityCollector?.collect()
        scheduleHeartbeat(context)
    }
}
