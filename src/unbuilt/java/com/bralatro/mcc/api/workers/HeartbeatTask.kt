package com.bralatro.mcc.api.workers

import android.content.Context
import android.os.PowerManager
import com.bralatro.datacollectorlib.telephony.SimCard
import com.bralatro.mcc.api.MccServiceSettings
import com.bralatro.mcc.api.R
import com.bralatro.mcc.api.queue.EventQueue
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.api.tools.SdCardTools
import com.bralatro.mcc.api.types.DataCollection
import com.bralatro.mcc.api.types.DataSnapshotProvider
import com.bralatro.timesyncapi.SyncedTime
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Static object that handles all tasks related to the Heartbeat functionality
 * that needs to run on a worker thread
 */
object HeartbeatTask {

    /**
     * Function to check if the snapshot's best location is within the Heartbeat
     * location age and accuracy thresholds from MccServiceSettings
     * Will return true immediately if neither threshold is set
     */
    fun isLocationValid(
        context: Context,
        simMccMnc: String,
        dataCollection: DataCollection
    ): Boolean {
        val locationAccuracyThreshold: Long =
            MccServiceSettings.getHeartbeatLocationAccuracyThreshold(
                context,
                simMccMnc
            )
        val locationAgeThreshold: Long =
            MccServiceSettings.getHeartbeatLocationAgeThreshold(context, simMccMnc)

        // If neither is set, just return true immediately
        if (locationAgeThreshold <= 0 && locationAccuracyThreshold <= 0) return true

        val location = dataCollection.bestLocation

        var valid = true
        // A failed age check is only recorded so the accuracy check still runs and logs. A failed
        // accuracy check returns at once. With no location, the result is always false.
        val message = if (location == null) {
            "Location invalid"
        } else {

            if (locationAgeThreshold > 0) {
                // Example: a threshold of 60000 and a fix taken 90000 ms ago gives 90000 > 60000,
                // so the location is too old.
                val ageMs: Long = SyncedTime.currentTimeMillis() - location.time
                if (ageMs > locationAgeThreshold) {
                    writeLog(
                        context,
                        "Heartbeat location too old ($ageMs > $locationAgeThreshold)"
                    )
                    valid = false
                }
            }

            if (locationAccuracyThreshold > 0 && location.accuracy > locationAccuracyThreshold) {
                writeLog(
                    context,
                    "Heartbeat location inaccurate (${location.accuracy} > $locationAccuracyThreshold)"
                )
                return false
            }
            return valid
        }
        writeLog(context, message)
        return false
    }

    /**
     * Returns true whenever the exclude-screen-off setting is off. A non-null screenOn wins over
     * the live PowerManager state. Any exception also allows the heartbeat.
     */
    fun isScreenStateAllowed(
        context: Context,
        simMccMnc: String,
        screenOn: Boolean?
    ): Boolean {
        try {
            if (MccServiceSettings.getHeartbeatExcludeScreenOff(context, simMccMnc)) {
                screenOn?.let {
                    return it
                }
                val powerManager =
                    context.getSystemService(Context.POWER_SERVICE) as PowerManager
                return powerManager.isInteractive
            }
        } catch (e: Exception) {

        }
        return true
    }

    fun failHeartbeat(
        context: Context,
        jobResult: HeartbeatJobResult,
        message: String
    ) {
        jobResult.failureReason = message
        writeLog(context, message)
    }

    fun saveHeartbeatTimestamp(
        context: Context,
        completed: Boolean,
        passiveGpsEvent: Boolean,
        simMccMnc: String
    ) {
        val preferences = context.getSharedPreferences(
            "com.bralatro.mcc.sdk.SHARED_PREFERENCES_TIMESTAMPS", Context.MODE_PRIVATE
        )
        val editor = preferences.edit()

        val now = SyncedTime.currentTimeMillis()

        val keyStringId = if (completed) {
            if (passiveGpsEvent) {
                R.string.SHARED_PREF_KEY_PASSIVE_GPS_HB_COMPLETED_TIMESTAMP
            } else {
                R.string.SHARED_PREF_KEY_HEARTBEAT_COMPLETED_TIMESTAMP
            }
        } else {
            if (passiveGpsEvent) {
                R.string.SHARED_PREF_KEY_PASSIVE_GPS_HB_ATTEMPT_TIMESTAMP
            } else {
                R.string.SHARED_PREF_KEY_HEARTBEAT_ATTEMPT_TIMESTAMP
            }
        }

        // The key string is formatted with simMccMnc, so each SIM keeps its own attempt and
        // completed timestamps.
        val text = context.getString(keyStringId, simMccMnc)

        editor.putLong(text, now)
        editor.commit()
    }

    fun takeSnapshotForSim(
        context: Context,
        simCard: SimCard,
        simMccMnc: String,
        skipTimestampCheck: Boolean,
        passiveGpsEvent: Boolean,
        skipLocationRefresh: Boolean
    ): HeartbeatJobResult {

        val jobResult = HeartbeatJobResult(false)

        // Checked before anything is written, using the live screen state because no snapshot
        // exists yet.
        if (!isScreenStateAllowed(context, simMccMnc, null)) {
            failHeartbeat(
                context,
                jobResult,
                "Heartbeat is not allowed with the current configuration if the screen is off"
            )
            return jobResult
        }

        val intervalToUse = MccServiceSettings.getHeartbeatInterval(context, simMccMnc)
        val timeStampChecker = TimeStampChecker()

        // Do time checks
        if (!skipTimestampCheck && !timeStampChecker.hasEnoughTimePassed(
                context, "heartbeat",
                intervalToUse, simMccMnc
            )
        ) {
            failHeartbeat(
                context,
                jobResult,
                "Not enough time has passed since the last Heartbeat"
            )
            return jobResult
        }

        // Reached only after the time check passes. The attempt is therefore recorded even if the
        // permission, passive GPS or snapshot steps below fail.
        saveHeartbeatTimestamp(context, false, passiveGpsEvent, simMccMnc)

        val isSufficientLocPermGranted = BralatroTools.isSufficientLocPermGranted(context)
        val isAnyLocationProviderEnabled = BralatroTools.isAnyLocationProviderEnabled(context)

        // Passive GPS events bypass the permission and provider check.
        if (!passiveGpsEvent && (!isSufficientLocPermGranted || !isAnyLocationProviderEnabled)) {
            val failureReason =
                "Can't take Heartbeat: Insufficient location permission: isSufficientLocPermGranted: $isSufficientLocPermGranted, isAnyLocationProviderEnabled: $isAnyLocationProviderEnabled"
            jobResult.failureReason = failureReason
            writeLog(context, failureReason)
            return jobResult
        }

        // The passive GPS setting is ignored when skipTimestampCheck is set.
        if (!skipTimestampCheck && passiveGpsEvent) {
            if (!MccServiceSettings.getHeartbeatPassiveGpsEnabled(context, simMccMnc)) {
                failHeartbeat(
                    context,
                    jobResult,
                    "Passive GPS events are not enabled on this SIM"
                )
                return jobResult
            }
        }

        writeLog(
            context,
            "Taking snapshot for " + simCard.simId() + " SIM, SIM MCCMNC - " + simMccMnc
        )

        // A fresh fix is requested only for non-passive events that do not skip the refresh.
        val tryForLocationFix =
            !skipLocationRefresh && !passiveGpsEvent
        val snapshot = DataSnapshotProvider.getInstance(context).getSnapshot(
            simCard.simId(),
            tryForLocationFix, false, tryForLocationFix, passiveGpsEvent
        )
        snapshot?.setEventType(9, 24)
        snapshot?.let { dataCollection ->

            if (!isScreenStateAllowed(context, simMccMnc, dataCollection.getBoolean("screen_on", null))) {
                failHeartbeat(
                    context,
                    jobResult,
                    "Heartbeat is not allowed with the current configuration if the screen is off"
                )
                return jobResult
            }


            if (isLocationValid(context, simMccMnc, dataCollection)) {
                // Location is valid
                val eventQueue = EventQueue.getInstance(context)
                eventQueue.add(context, dataCollection, simCard.simId())
                // The queue is saved straight after the add rather than left to a later save.
                eventQueue.saveQueue(context)

                // The completed timestamp is written only on this path, after the event is queued.
                saveHeartbeatTimestamp(context, true, passiveGpsEvent, simMccMnc)

                writeLog(
                    context,
                    "Finished taking snapshot for " + simCard.simId() + " SIM, MCCMNC " + simMccMnc + " " +
                            "- event added to the queue"
                )

                jobResult.success = true
                jobResult.uid = dataCollection.uid
                jobResult.utcTimestamp = dataCollection.timestamp
                jobResult.latitude = dataCollection.bestLocation?.latitude
                jobResult.longitude = dataCollection.bestLocation?.longitude

            } else {
                failHeartbeat(
                    context,
                    jobResult,
                    "Location is not valid to collect the Heartbeat"
                )
            }
        } ?: run {
            failHeartbeat(
                context,
                jobResult,
                "Empty data collection object, failed to collect the data for the Heartbeat"
            )
        }

        return jobResult
    }

    fun writeLog(context: Context, message: String) {
        if (MccServiceSettings.DEBUG_MODE_ENABLED) {
            BralatroTools.log(HeartbeatTask::class.java.simpleName, message)

            val now = SyncedTime.currentTimeMillis()
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z", Locale.UK)
            val date = sdf.format(now)
            val textToPrint = "$date : $message \n"

            try {
                val bytes = textToPrint.toByteArray()
                val folder = "aptus/workers"
                val filename = "HeartbeatWorker.txt"

                val file = SdCardTools.appendBytesToFile(folder, filename, bytes)
                SdCardTools.registerFile(context, file)
            } catch (e: Exception) {
                // fail silently
            }
        }
    }

    fun performHeartbeat(
        context: Context,
        passiveGpsEvent: Boolean = false,
        skipLocationRefresh: Boolean = false,
        skipTimestampCheck: Boolean = false
    ): List<HeartbeatJobResult> {

        MccServiceSettings.updateSettings(context)

        writeLog(
            context,
            "Starting Heartbeat task - passiveGpsEvent: $passiveGpsEvent skipLocationRefresh: $skipLocationRefresh skipTimestampCheck $skipTimestampCheck"
        )

        val results = mutableListOf<HeartbeatJobResult>()

        val simCards =
            SimCard.getSimCards(context)
        if (simCards.isEmpty()) {
            writeLog(
                context,
                "Finished Heartbeat task - BralatroTelephonyManager did not return any SIMs to collect from"
            )
            return results
        } else {
            // Produces one result per SIM, in the order returned. A failure on one SIM does not
            // stop the rest.
            for (simCard in simCards) {
                val simMccMnc = BralatroTools.getSimMccMnc(context, simCard.simId())!!.toString()
                results += takeSnapshotForSim(
                    context,
                    simCard,
                    simMccMnc,
                    skipTimestampCheck,
                    passiveGpsEvent,
                    skipLocationRefresh
                )
            }

            var wereAllHeartbeatsTaken = true
            if (results.isNotEmpty()) {
                for (result in results) {
                    // A result counts as failed if its failureReason is set. The first such result
                    // ends the scan.
                    result.failureReason ?: continue
                    wereAllHeartbeatsTaken = false
                    break
                }
            }
            writeLog(
                context,
                "Finished Heartbeat task - are all Heartbeats successful: $wereAllHeartbeatsTaken"
            )

            return results
        }
    }

    /**
     * Runs on Dispatchers.Default in a new scope on each call, tied to no lifecycle. The returned
     * Deferred carries the per-SIM results.
     */
    fun performHeartbeatAsync(
        context: Context,
        passiveGpsEvent: Boolean,
        skipLocationRefresh: Boolean,
        skipTimestampCheck: Boolean
    ) = CoroutineScope(Dispatchers.Default).async {
        performHeartbeat(context, passiveGpsEvent, skipLocationRefresh, skipTimestampCheck)
    }
}
