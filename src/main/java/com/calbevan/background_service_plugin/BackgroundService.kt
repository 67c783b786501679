/*
 * Runs a sticky Android service that repeatedly pairs the latest location fix with freshly fetched
 * cellular data, turns each pair into a sample, stores it and broadcasts it as JSON to receivers
 * in this app. onCreate builds the helpers and starts the samples handler. After a permission
 * check, onStartCommand either only reconfigures speed tests, or sets up cell collection, starts
 * the location providers, launches the sampling loop and may enter the foreground. The loop calls
 * collectSample once per interval on a coroutine scope, and a mode change read from the sample
 * configuration restarts the loop with a new interval. onDestroy tears down at most once: it drops
 * foreground state, cancels the loop and scope, then releases helpers on an IO coroutine.
 */
package com.calbevan.background_service_plugin

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.calbevan.background_service_plugin.data.Sample
import com.calbevan.background_service_plugin.data.SampleConfiguration
import com.calbevan.background_service_plugin.data.SamplingMode
import com.calbevan.background_service_plugin.data.toMap
import com.calbevan.background_service_plugin.handler.NetworkStatusMonitor
import com.calbevan.background_service_plugin.handler.NotificationHandlerFactory
import com.calbevan.background_service_plugin.handler.NotificationHelper
import com.calbevan.background_service_plugin.handler.SamplesHandler
import com.calbevan.background_service_plugin.handler.SpeedTestInterval
import com.calbevan.background_service_plugin.handler.SpeedTestScheduler
import com.calbevan.background_service_plugin.handler.location.FusedLocationTracker
import com.calbevan.background_service_plugin.handler.location.LocationHandler2
import com.calbevan.background_service_plugin.handler.location.LocationManagerTracker
import com.calbevan.background_service_plugin.repositories.SampleBuffer
import com.calbevan.background_service_plugin.repositories.SampleRepository
import com.calbevan.background_service_plugin.util.CrashlyticsBridge
import com.calbevan.background_service_plugin.util.DeviceIdProvider
import com.calbevan.background_service_plugin.util.ForegroundPrefs
import com.calbevan.celldata.CellDataCollector
import com.calbevan.celldata.model.CellularData
import com.calbevan.celldata.util.PermissionChecker
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BackgroundService : Service() {
    /**
     * Process-wide flags. running becomes true after a regular start request and false on destroy.
     * foregroundActive is set only when startForeground succeeds and guards both starting and
     * stopping the foreground. sessionId holds this instance's id while the service lives.
     */
    companion object {
        @Volatile var running: Boolean = false
        @Volatile var foregroundActive: Boolean = false
        var sessionId: String? = null
    }

    /**
     * Makes onDestroy run its teardown at most once, even if it is called again.
     */
    @Volatile private var destroyed = false

    private lateinit var samplesHandler: SamplesHandler
    private lateinit var locationHandler: LocationHandler2
    private lateinit var fusedhelper: FusedLocationTracker
    private lateinit var gpsHelper: LocationManagerTracker
    /**
     * Nullable because it is created on the first regular start command, which supplies the source
     * provider; later start commands only update its srcProvider.
     */
    private var cellDataFetcher: CellDataCollector? = null
    private lateinit var speedTestHandler: SpeedTestScheduler
    private lateinit var connectivityHandler: NetworkStatusMonitor
    private lateinit var notificationHandler: NotificationHelper
    /**
     * The current sampling loop. scheduleLocationUpdates cancels the previous job before assigning
     * a new one, so loops started through it never overlap.
     */
    private var sampleJob: Job? = null
    /**
     * Timestamps of the location fix and cell reading used in the last emitted sample. Both start
     * at 0, so the first sample with positive timestamps always passes the newness check.
     */
    private var lastSampleLocationTime: Long = 0
    private var lastSampleCellTime: Long = 0


    /**
     * serializeNulls writes null fields as explicit JSON nulls in broadcast payloads instead of
     * omitting their keys.
     */
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    /**
     * Creation time of the service, used for uptime diagnostics and sent in every sample as
     * initTimeService.
     */
    private val startTime = System.currentTimeMillis()

    private var samplingMode: SamplingMode = SamplingMode.REGULAR
    /**
     * SupervisorJob stops one failed child from cancelling its siblings. The scope is cancelled in
     * onDestroy, after which it can no longer launch loops.
     */
    private val scope =
            CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Random id for this instance, used as the session id and as srcId for the cell collector.
     */
    private val instanceId = UUID.randomUUID().toString()


    /**
     * Registered with the location handler in onCreate and removed in onDestroy. Errors are
     * recorded instead of thrown, so a failed broadcast does not propagate back into the location
     * handler.
     */
    private val locationCallback: (String) -> Unit = locationCallback@{ status ->
        try {
            // Broadcast to background service plugin
            sendBroadcast(Intent("com.calbevan.background_service_plugin.LOCATION_STATUS_EVENT").apply {
                // Restricts delivery to receivers inside this app's package.
                setPackage(packageName)
                putExtra("extra_json", status)
            })

        } catch (e: Exception) {
            CrashlyticsBridge.recordException(e, "Failed to broadcast location status", mapOf("status" to status))
        }
    }

    /**
     * Started-only service: binding returns no interface.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Published first, so other code sees the new session before any helper starts.
        sessionId = instanceId

        CrashlyticsBridge.log("BackgroundService created")
        CrashlyticsBridge.setCustomKey("service_created_at", System.currentTimeMillis().toString())
        CrashlyticsBridge.setCustomKey("session_id", instanceId)

        speedTestHandler = SpeedTestScheduler(this)
        notificationHandler = NotificationHandlerFactory.provide(this)
        connectivityHandler = NetworkStatusMonitor(this) {}
        fusedhelper = FusedLocationTracker(this)
        gpsHelper = LocationManagerTracker(this)

        locationHandler = LocationHandler2(fusedhelper, gpsHelper)
        locationHandler.addModeListener(locationCallback)

        // The samples URL comes from the samples_url preference when one is saved; otherwise the
        // packaged string resource is used.
        samplesHandler = SamplesHandler(
            this,
            getSharedPreferences("bg_service_prefs", MODE_PRIVATE).getString("samples_url", null)
                ?: getString(R.string.calbevan_samples_url),
            notificationHandler
        )
        samplesHandler.start()
    }

    override fun onDestroy() {
        // A repeated call only runs super.onDestroy and skips the teardown.
        if (destroyed) {
            super.onDestroy()
            return
        }

        destroyed = true

        // Runs before any state is cleared, while foregroundActive still shows whether a
        // foreground notification exists.
        stopForegroundSafely()

        CrashlyticsBridge.log("BackgroundService onDestroy called")
        CrashlyticsBridge.setCustomKey("service_destroyed_at", System.currentTimeMillis().toString())
        CrashlyticsBridge.setCustomKey("service_uptime_ms", (System.currentTimeMillis() - startTime).toString())

        sessionId = null
        running = false

        // The loop, listener and scope are stopped before helpers are released, so no new sample
        // tries to use a helper that is being torn down.
        cancelSampleJob()
        locationHandler.removeModeListener(locationCallback)
        scope.cancel()

        // Uses a fresh IO scope because the service scope was just cancelled. This cleanup can
        // finish after super.onDestroy returns, and the first exception skips the remaining steps.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                notificationHandler.cancel()
                samplesHandler.stop()
                cellDataFetcher?.stopCollecting()
                connectivityHandler.unregister()
                SampleRepository.clear()
                speedTestHandler.stop()
                locationHandler.stopProviders()
            } catch (e: Exception) {
                CrashlyticsBridge.recordException(e, "Error during BackgroundService cleanup", mapOf("service_uptime_ms" to (System.currentTimeMillis() - startTime).toString()))
            }
        }

        super.onDestroy()
    }



    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without the required permissions, the service stops itself and asks the system not to
        // restart it.
        if (!PermissionChecker.hasRequiredPermissions(this)) {
            stopSelf()
            return START_NOT_STICKY
        }

        // This action only restarts the speed test scheduler and skips the rest of setup. For
        // example, "intensive" maps to INTENSIVE, while "fast" or a missing extra maps to NONE.
        if (intent?.action == "com.calbevan.background_service_plugin.CHANGE_SPEED_TEST") {
            val speedTestModeStr = intent.getStringExtra("speed_test_mode") ?: "none"
            val speedTestMode = when (speedTestModeStr) {
                "regular"   -> SpeedTestInterval.REGULAR
                "intensive" -> SpeedTestInterval.INTENSIVE
                else        -> SpeedTestInterval.NONE
            }
            speedTestHandler.start(speedTestMode)
            return START_STICKY
        }

        val providedSrcProvider = intent?.getStringExtra("src_provider_name")

        // Whether this start request should run in the foreground
        val effectiveForeground = with(ForegroundPrefs) { applicationContext.resolveForeground(intent) }

        // The provider defaults to "northwind" and is saved through ForegroundPrefs.
        val srcProviderFinal = providedSrcProvider ?: "northwind"
        with(ForegroundPrefs) { applicationContext.saveSrcProvider(srcProviderFinal) }

        // Falls back to 2000 ms when the extra is missing or there is no intent.
        val locUpdateIntervalMs =
                intent?.getLongExtra("location_update_interval", 2_000L)
                        ?: 2_000L

        if (cellDataFetcher == null) {
            cellDataFetcher =
                    CellDataCollector(
                            context = this,
                            srcProvider = srcProviderFinal,
                            srcId = instanceId
                    )
        } else {
            cellDataFetcher?.srcProvider = srcProviderFinal
        }

        // Every regular start command replaces any running loop with one using the requested
        // interval.
        locationHandler.startProviders()
        scheduleLocationUpdates(locUpdateIntervalMs)

        if (effectiveForeground) {
            // Skipped when already in the foreground, so repeated start commands do not call
            // startForeground again.
            if (!foregroundActive) {
                startForegroundIfAllowed()
            }
        }

        running = true

        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Called after each emitted sample with the configured mode and acts only on a change. INTENSE
     * maps to 1000 ms and REGULAR to 2000 ms, and this interval replaces the one from the start
     * command. Before rescheduling, it calls enterMoving2 on the location handler.
     */
    private fun updateSamplingMode(newMode: SamplingMode) {
        if (newMode == samplingMode) return
        samplingMode = newMode
        locationHandler.enterMoving2()

        val newIntervalMs = when (newMode) {
            SamplingMode.INTENSE -> 1_000L
            SamplingMode.REGULAR -> 2_000L
        }
        scheduleLocationUpdates(newIntervalMs)
    }

    /**
     * Runs on IO. Without a last fix it returns silently. Missing cell data is reported and
     * produces no sample. A sample is built only when the fix or the cell reading is newer than in
     * the last sample.
     */
    private suspend fun collectSample() =
            withContext(Dispatchers.IO) {
                try {
                    val location = locationHandler.getLastFix() ?: return@withContext

                    val cellData = fetchCellData()
                    if (cellData == null) {
                        CrashlyticsBridge.recordException(RuntimeException("Failed to fetch cellular data for sample"), "Call info unavailable during sample creation", mapOf("has_location" to "true", "location_timestamp" to location.time.toString(), "service_uptime" to (System.currentTimeMillis() - startTime).toString()))
                        return@withContext
                    }

                    // Example: the last sample used location time 1000 and cell time 500. Now the
                    // location is still 1000 but the cell reading is 600. A sample is emitted, and
                    // the markers become 1000 and 600.
                    val hasNewLocation = location.time > lastSampleLocationTime
                    val hasNewCellData = cellData.sampleTimestamp > lastSampleCellTime

                    if (!hasNewLocation && !hasNewCellData) return@withContext

                    lastSampleLocationTime = location.time
                    lastSampleCellTime = cellData.sampleTimestamp

                    val locationObj =
                            com.calbevan.background_service_plugin.data.Location(
                                    latitude = location.latitude,
                                    longitude = location.longitude,
                                    altitude = location.altitude,
                                    accuracy = location.accuracy.toDouble(),
                                    verticalAccuracy = location.verticalAccuracyMeters.toDouble(),
                                    speed = location.speed.toDouble(),
                                    speedAccuracy = location.speedAccuracyMetersPerSecond.toDouble(),
                                    bearing = location.bearing.toDouble(),
                                    timestamp = location.time
                            )

                    val sampleId = UUID.randomUUID().toString()
                    val deviceId = DeviceIdProvider.deviceId(this@BackgroundService)
                    val networkStatus = connectivityHandler.status
                    // SampleConfiguration is read at the moment each sample is built, so the speed
                    // test, tag, environment, privacy flag and mode reflect its current state.
                    val config = SampleConfiguration

                    @Suppress("UNCHECKED_CAST")
                    val sample = Sample(
                        id                  = sampleId,
                        locationInfo        = locationObj,
                        cellInfo            = cellData,
                        appVersion          = packageManager.getPackageInfo(packageName, 0).versionName ?: "",
                        connectivityStatus  = networkStatus,
                        initTimeService     = startTime,
                        speedTest           = config.speedTest as Map<String, Any>?,
                        tag                 = config.tag,
                        environmentInfo     = config.environmentInfo,
                        isPrivateMapping    = config.isPrivateMapping,
                    )

                    // The sample goes both to SampleBuffer and to SampleRepository; the repository
                    // is cleared in onDestroy.
                    SampleBuffer.enqueue(sample)
                    SampleRepository.add(sample)

                    samplesHandler.postCountersUpdate()

                    updateSamplingMode(config.mode)

                    // Broadcast on the main thread
                    withContext(Dispatchers.Main) {
                        val json = gson.toJson(sample.toMap())
                        sendBroadcast(Intent("com.calbevan.background_service_plugin.SAMPLE_EVENT").apply {
                            setPackage(packageName)
                            putExtra("extra_json", json)
                        })
                    }
                } catch (e: Exception) {
                    // The error is recorded with context instead of rethrown, so the loop moves on
                    // to its next interval.
                    CrashlyticsBridge.recordException(e, "Failed to create or process sample", mapOf("has_location" to (locationHandler.getLastFix() != null).toString(), "service_uptime" to (System.currentTimeMillis() - startTime).toString(), "current_mode" to samplingMode.toString(), "error_type" to e.javaClass.simpleName))
                }
            }

    /**
     * Returns null both when the collector throws and when it has not been created yet;
     * collectSample treats either case as unavailable data.
     */
    private suspend fun fetchCellData(): CellularData? {
        return try {
            cellDataFetcher?.fetchCellularData()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Does nothing without foreground permission. A failed startForeground is swallowed and leaves
     * foregroundActive false, so a later start command tries again.
     */
    private fun startForegroundIfAllowed() {
        if (!PermissionChecker.hasForegroundPermission(this)) return

        // The first notification is built with all counters at zero.
        val notification = notificationHandler.buildNotification(0, 0, 0)
        try {
            startForeground(1, notification)
            foregroundActive = true
        } catch (e: Exception) {
        }
    }

    /**
     * Each pass collects a sample and then waits intervalMs, so the real period is the collection
     * time plus the interval.
     */
    private fun scheduleLocationUpdates(intervalMs: Long) {
        sampleJob?.cancel()
        sampleJob =
                scope.launch {
                    while (isActive) {
                        collectSample()
                        delay(intervalMs)
                    }
                }
    }

    private fun stopForegroundSafely() {
        if (!foregroundActive) return
        // stopForeground is run on the main thread. When called from another thread, the call is
        // posted to the main looper and this thread waits for it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                stopForeground(STOP_FOREGROUND_REMOVE)
            } catch (e: Exception) {
                CrashlyticsBridge.recordException(e, "stopForeground failed")
            } finally {
                foregroundActive = false
            }
        } else {
            val mainHandler = Handler(Looper.getMainLooper())
            val latch = CountDownLatch(1)
            mainHandler.post {
                try {
                    stopForeground(STOP_FOREGROUND_REMOVE)
                } catch (e: Exception) {
                    CrashlyticsBridge.recordException(e, "stopForeground failed (posted)")
                } finally {
                    foregroundActive = false
                    latch.countDown()
                }
            }
            // Waits at most 2 seconds; after a timeout it returns even if the posted stop has not
            // run yet.
            latch.await(2, TimeUnit.SECONDS)
        }
    }

    /**
     * Cancels the loop and clears the reference; while the scope is still active,
     * scheduleLocationUpdates can start a new loop.
     */
    private fun cancelSampleJob() {
        sampleJob?.cancel()
        sampleJob = null
    }
}
