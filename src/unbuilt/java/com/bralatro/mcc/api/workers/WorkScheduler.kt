/*
 * Schedules the SDK's background jobs with WorkManager and registers passive GPS updates, taking
 * each job's period from per-SIM settings looked up by the SIM's MCC/MNC string. Heartbeat, data
 * flushing and settings check each gather one interval per SIM, raise it to at least 15 minutes,
 * and merge one or two SIMs into a single period. With no SIMs or more than two, the merge yields
 * null and nothing is enqueued; heartbeat then cancels its job. The reschedule flag picks REPLACE
 * or KEEP, so scheduleAllWork passes false and leaves already enqueued jobs untouched. Script work
 * instead stores the active SIM's script and hands the parsed script to ScriptProcessorScheduler.
 */
package com.bralatro.mcc.api.workers

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.location.LocationRequest
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.bralatro.datacollectorlib.telephony.SimCard
import com.bralatro.mcc.api.MccServiceSettings
import com.bralatro.mcc.api.locationupdates.LocationUpdatesBroadcastReceiver
import com.bralatro.mcc.api.scriptprocessor.parser.ScriptProcessorXmlParser
import com.bralatro.mcc.api.tools.BralatroTools
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.roundToLong

/**
 * Keeps no state besides the context, and every method reads the settings afresh, so calling a
 * schedule method again after the settings change recomputes the period.
 */
class WorkScheduler(val context: Context) {

    /**
     * The no-argument overloads pass true, so each one replaces any enqueued job of the same name
     * and restarts its timing.
     */
    fun scheduleHeartbeatWork() {
        scheduleHeartbeatWork(true)
    }

    fun scheduleScriptWork() {
        scheduleScriptWork(true)
    }

    fun scheduleSettingsCheckWork() {
        scheduleSettingsCheckWork(true)
    }

    fun scheduleDataFlushingWork() {
        scheduleDataFlushingWork(true)
    }

    /**
     * REPLACE cancels the current unique job and enqueues this request. KEEP leaves an existing
     * job as it is, together with its old interval and constraints, and drops the new request.
     */
    fun scheduleDataFlushingWork(reschedule: Boolean) {
        val existingPeriodicWorkPolicy = if (reschedule) {
            ExistingPeriodicWorkPolicy.REPLACE
        } else {
            ExistingPeriodicWorkPolicy.KEEP
        }

        // We use the min interval so that the flushing can happen more often
        // than individual SIMs require it.
        val rawIntervals = SimCard.getSimCards(context).map { simCard ->
            val interval = MccServiceSettings.getDataSendingIntervalDefault(
                context,
                BralatroTools.getSimMccMnc(context, simCard.simIdentifier).toString()
            )
            // Ensure minimum interval
            if (interval < 15 * 60 * 1000L) {
                // 15 minutes is WorkManager's smallest periodic interval. For example, a setting
                // of 5 minutes becomes 900000 ms.
                15 * 60 * 1000L
            } else {
                interval
            }
        }
        // Picks the shorter of two SIM intervals, for example 3600000 and 1800000 give 1800000. A
        // list of zero or three or more intervals gives null and skips scheduling.
        val combinedInterval = getLowerValueForInterval(rawIntervals)

        if (combinedInterval != null) {
            // UNMETERED in practice means Wi-Fi. CONNECTED accepts any network.
            val builder = if (MccServiceSettings.getSendDataOnWifiOnly(context)) {
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.UNMETERED)
            } else {
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
            }
            val constraints = builder.build()

            BralatroTools.log(
                "WorkScheduler",
                "scheduleDataFlushingWork , interval: $combinedInterval sendDataOverWifiOnly: ${
                    MccServiceSettings.getSendDataOnWifiOnly(context)
                }"
            )

            // The first run waits 6 minutes after the job is enqueued. Under KEEP with an existing
            // job, this request is discarded.
            val worker = PeriodicWorkRequest.Builder(
                DataFlushingWorker::class.java,
                combinedInterval,
                TimeUnit.MILLISECONDS
            )
                .setInitialDelay(6, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build()

            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "com.bralatro.mcc.api.workers.DataFlushingWorker",
                existingPeriodicWorkPolicy,
                worker
            )
        }
    }

    /**
     * isAppLaunchedRun only changes the initial delay. It does not affect which SIMs count or the
     * period.
     */
    fun scheduleHeartbeatWork(
        reschedule: Boolean,
        isAppLaunchedRun: Boolean = false
    ) {
        // Only SIMs with the heartbeat scheduler enabled are considered.
        val heartbeatSchedulerEnabled = SimCard.getSimCards(context).filter { simCard ->
            MccServiceSettings.getHeartbeatSchedulerEnabled(
                context,
                BralatroTools.getSimMccMnc(context, simCard.simIdentifier).toString()
            )
        }
        // Intervals are rounded to 15-minute steps and combined by their GCD.
        val rawIntervals = heartbeatSchedulerEnabled.map { simCard ->
            val interval = MccServiceSettings.getHeartbeatInterval(
                context,
                BralatroTools.getSimMccMnc(context, simCard.simIdentifier).toString()
            )
            // Ensure minimum interval
            if (interval < 15 * 60 * 1000L) {
                15 * 60 * 1000L
            } else {
                interval
            }
        }
        // Two SIMs with 60 and 90 minutes become 3600000 and 5400000 ms, and their GCD of 1800000
        // ms means a 30-minute period, on which both intervals fall.
        val combinedInterval = getCombinedInterval(rawIntervals)

        if (combinedInterval != null) {
            BralatroTools.log("WorkScheduler", "scheduleHeartbeatWork, interval: $combinedInterval ms")
            val existingPeriodicWorkPolicy: ExistingPeriodicWorkPolicy

            if (reschedule) {
                existingPeriodicWorkPolicy = ExistingPeriodicWorkPolicy.REPLACE
            } else {
                existingPeriodicWorkPolicy = ExistingPeriodicWorkPolicy.KEEP
            }

            // Gives a 5 second delay on an app-launch run and 2 minutes otherwise.
            val initialDelay: Long = if (isAppLaunchedRun) {
                5000L
            } else {
                2L * 60L * 1000L
            }

            val worker = PeriodicWorkRequest.Builder(
                HeartbeatWorker::class.java,
                combinedInterval,
                TimeUnit.MILLISECONDS
            )
                .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
                .build()

            val result = WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "com.bralatro.mcc.api.workers.HeartbeatWorker",
                existingPeriodicWorkPolicy,
                worker
            )
            if (result != null) {
                return
            }
        }
        // Reached whenever no combined interval exists, such as when no SIM has heartbeats enabled
        // or more than two do. An already enqueued heartbeat is then stopped.
        BralatroTools.log("WorkScheduler", "turning heartbeats off (disabled)")
        WorkManager.getInstance(context).cancelUniqueWork("com.bralatro.mcc.api.workers.HeartbeatWorker")
    }

    /**
     * Only the first active SIM found is used. With no active SIM, the method does nothing and any
     * existing script job keeps running.
     */
    fun scheduleScriptWork(reschedule: Boolean) {
        BralatroTools.log("WorkScheduler", "scheduleScriptWork")

        val activeSim = SimCard.getSimCards(context).find { simCard ->
            simCard.isActive
        }
        if (activeSim != null) {
            val xmlScript = MccServiceSettings.getScheduledTestScript(
                context,
                BralatroTools.getSimMccMnc(context, activeSim.simIdentifier).toString()
            )

            // store script
            val sharedPreferences = context.getSharedPreferences(
                "com.bralatro.mcc.sdk.SHARED_PREFERNCESsettings",
                Context.MODE_PRIVATE
            )
            // The script is written even when it is null or empty, and putString with null removes
            // the key. apply writes asynchronously, so a read that follows at once sees the
            // in-memory value.
            val editor = sharedPreferences.edit()
            editor.putString("currentXmlScript", xmlScript)
            editor.apply()

            // An empty or missing script stops the script job and skips parsing.
            if (xmlScript == null || xmlScript.isEmpty()) {
                WorkManager.getInstance(context).cancelUniqueWork("com.bralatro.mcc.api.workers.ScriptWorker")
                return
            }

            val xmlParser = ScriptProcessorXmlParser()
            // A parse failure is only logged. The scheduler still receives the parser in whatever
            // state the failed parse left it.
            try {
                xmlParser.parse(xmlScript)
            } catch (e: Exception) {
                BralatroTools.logException("WorkScheduler", e)
            }

            // The returned value is not used here. reschedule is passed through so the scheduler
            // can choose its own replace or keep behaviour.
            ScriptProcessorScheduler(context).isScheduledWithRandomizerToRunNow(
                xmlParser,
                reschedule
            )
        }
    }

    /**
     * A single interval is returned unrounded, so 20 minutes stays 20 minutes. Two intervals are
     * rounded to 15-minute steps first.
     */
    fun getCombinedInterval(rawIntervals: List<Long>): Long? {
        return when (rawIntervals.size) {
            1 -> {
                rawIntervals.first()
            }
            2 -> {
                // Divides by 900000 ms and rounds to the nearest step, so 20 minutes becomes 1
                // step (15 minutes) and 25 minutes becomes 2 steps (30 minutes). Callers pass
                // values of at least 900000, so every step count is at least 1. The names follow
                // list position, not size, and gcd gives the same result in either order.
                val minute = rawIntervals.map { interval -> (((interval / (60 * 15 * 1000).toDouble()).roundToLong()) * 60 * 15 * 1000)  }
                val minInterval = minute[0]
                val maxInterval = minute[1]
                return gcd(minInterval, maxInterval)
            }
            else -> {
                null
            }

        }
    }

    /**
     * Euclid's algorithm. gcd(5400000, 3600000) goes to gcd(3600000, 1800000), then gcd(1800000,
     * 0), which returns 1800000.
     */
    private fun gcd(a: Long, b: Long): Long {
        return when (b) {
            0L -> a
            else -> gcd(b, a % b)
        }
    }

    /**
     * Shares the 15-minute floor, the smaller-of-two merge and the Wi-Fi-only network rule with
     * data flushing.
     */
    fun scheduleSettingsCheckWork(reschedule: Boolean) {
        val existingPeriodicWorkPolicy = if (reschedule) {
            ExistingPeriodicWorkPolicy.REPLACE
        } else {
            ExistingPeriodicWorkPolicy.KEEP
        }

        // We use the min interval so that the settings check can happen more often
        // than individual SIMs require it.
        val rawIntervals = SimCard.getSimCards(context).map { simCard ->
            val interval = MccServiceSettings.getSettingsCheckDefault(
                context,
                BralatroTools.getSimMccMnc(context, simCard.simIdentifier).toString()
            )
            // Ensure minimum interval
            if (interval < 15 * 60 * 1000L) {
                15 * 60 * 1000L
            } else {
                interval
            }
        }
        val combinedInterval = getLowerValueForInterval(rawIntervals)

        if (combinedInterval != null) {
            val builder = if (MccServiceSettings.getSendDataOnWifiOnly(context)) {
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.UNMETERED)
            } else {
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
            }
            val constraints = builder.build()

            // When rescheduling, the first check waits one full period so a replaced job does not
            // run again at once. Otherwise the first check runs after 30 seconds, though under
            // KEEP this applies only when no job exists yet.
            val initialDelay: Long = if (reschedule) {
                combinedInterval
            } else {
                30 * 1000L
            }

            BralatroTools.log(
                "WorkScheduler",
                "scheduleSettingsCheckWork, interval: $combinedInterval ms"
            )

            val worker = PeriodicWorkRequest.Builder(
                SettingsCheckWorker::class.java,
                combinedInterval,
                TimeUnit.MILLISECONDS
            )
                .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build()

            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "com.bralatro.mcc.api.workers.SettingsCheckWorker",
                existingPeriodicWorkPolicy,
                worker
            )
        }
    }

    /**
     * Every call uses KEEP, so running this again, for example at each start, does not reset jobs
     * that are already enqueued. Passive GPS has no keep mode and is re-registered each time.
     */
    fun scheduleAllWork() {
        scheduleSettingsCheckWork(false)
        scheduleHeartbeatWork(false)
        scheduleScriptWork(false)
        scheduleDataFlushingWork(false)
        schedulePassiveGpsMonitoring() // Schedule PassiveGPS update event monitoring
    }

    /**
     * Everything is wrapped so that any exception, such as a security failure from the location
     * manager, is logged instead of thrown. Without a default SIM, nothing changes and any earlier
     * registration stays active.
     */
    fun schedulePassiveGpsMonitoring() {
        try {
            val defaultSkuId = SimCard.getDefaultSimCard(context)?.simIdentifier?.let {
                BralatroTools.getSimMccMnc(context, it).toString()
            }
            if (defaultSkuId != null) {
                val locationManager =
                    context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val intent = Intent(context, LocationUpdatesBroadcastReceiver::class.java)
                intent.action =
                    "com.bralatro.aptus.locationupdatespendingintent.action.PROCESS_UPDATES"
                // The same request code, target and action return the same PendingIntent on every
                // call, which lets removeUpdates cancel an earlier registration. From Android 12
                // on, a mutability flag is required. The intent is made mutable so the location
                // manager can add location extras to it.
                val pendingIntent = PendingIntent.getBroadcast(
                    context, 0, intent,
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
                )
                val isHeartbeatPassiveGpsEnabled = MccServiceSettings.getHeartbeatPassiveGpsEnabled(
                    context,
                    defaultSkuId
                )
                var logMessage = ""
                if (isHeartbeatPassiveGpsEnabled) {
                    if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        val interval = MccServiceSettings.getPassiveGpsInterval(
                            context,
                            defaultSkuId
                        )
                        val minimumDistanceM =
                            MccServiceSettings.getPassiveGpsMinimumDistanceM(context, defaultSkuId)

                        // Removing first keeps a single registration that uses the current
                        // interval and distance.
                        locationManager.removeUpdates(pendingIntent)

                        BralatroTools.log(
                            WorkScheduler::class.java.simpleName
                                ?: "", "Starting passive GPS updates | interval: $interval minimumDistanceM: $minimumDistanceM"
                        )

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            // setIntervalMillis overrides the Long.MAX_VALUE passed to the
                            // constructor, so the interval setting governs. The passive provider
                            // only delivers fixes that other requesters cause, so it does not turn
                            // the GPS on by itself.
                            val locationRequest = LocationRequest.Builder(Long.MAX_VALUE)
                                .setMinUpdateIntervalMillis(interval)
                                .setIntervalMillis(interval)
                                .setMinUpdateDistanceMeters(minimumDistanceM.toFloat())
                                .build()
                            locationManager.requestLocationUpdates(
                                LocationManager.PASSIVE_PROVIDER,
                                locationRequest,
                                pendingIntent
                            )
                        } else {
                            // Before Android 12, this overload takes the minimum time in
                            // milliseconds and the minimum distance in metres.
                            locationManager.requestLocationUpdates(
                                LocationManager.PASSIVE_PROVIDER,
                                interval,
                                minimumDistanceM.toFloat(),
                                pendingIntent
                            )
                        }
                        // Returns early so the log below runs only on the removal paths.
                        return
                    } else {
                        // Without fine location permission, any earlier registration is removed
                        // rather than left running.
                        locationManager.removeUpdates(pendingIntent)
                        logMessage = "ACCESS_FINE_LOCATION not granted, not registering Passive GPS Monitoring"
                    }
                } else {
                    // Turning the setting off removes the registration, so disabling takes effect
                    // on the next call.
                    locationManager.removeUpdates(pendingIntent)
                    logMessage = "Removing passive GPS updates: getHeartbeatPassiveGpsEnabled = false"
                }
                BralatroTools.log(
                    WorkScheduler::class.java.simpleName ?: "",
                    logMessage
                )
            }
        } catch (e: Exception) {
            BralatroTools.logError(
                WorkScheduler::class.java.simpleName ?: "",
                "schedulePassiveGpsMonitoring() $e"
            )
        }
    }

    companion object {
        /**
         * WorkManager tags each request with its worker class name by default, and these strings
         * match those names. Cancelling by tag therefore also stops the unique jobs enqueued
         * above.
         */
        fun cancelAllWork(context: Context) {
            WorkManager.getInstance(context).cancelAllWorkByTag("com.bralatro.mcc.api.workers.ScriptWorker")
            WorkManager.getInstance(context).cancelAllWorkByTag("com.bralatro.mcc.api.workers.DataFlushingWorker")
            WorkManager.getInstance(context).cancelAllWorkByTag("com.bralatro.mcc.api.workers.HeartbeatWorker")
            WorkManager.getInstance(context).cancelAllWorkByTag("com.bralatro.mcc.api.workers.SettingsCheckWorker")
        }

        /**
         * Uses the same size rules as getCombinedInterval, but takes the minimum without rounding.
         * For example, 20 and 45 minutes give 20 minutes.
         */
        fun getLowerValueForInterval(rawIntervals: List<Long>): Long? {
            return when (rawIntervals.size) {
                1 -> {
                    rawIntervals.first()
                }
                2 -> {
                    min(rawIntervals[0], rawIntervals[1])
                }
                else -> {
                    null
                }
            }
        }
    }
}
