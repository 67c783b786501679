package com.bralatro.mcc.api.workers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.os.PowerManager

import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.bralatro.datacollectorlib.NetworkStateRepository
import com.bralatro.datacollectorlib.telephony.SimCard
import com.bralatro.mcc.api.MccServiceSettings
import com.bralatro.mcc.api.R
import com.bralatro.mcc.api.scriptprocessor.ScriptProcessorManager
import com.bralatro.mcc.api.scriptprocessor.parser.ScriptProcessorXmlParser
import com.bralatro.mcc.api.tools.BralatroNetworkTools
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.api.tools.SdCardTools
import com.bralatro.timesyncapi.TimeSync

import io.reactivex.rxjava3.core.Observable

import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

/**
 * Runs the scheduled test script once per invocation. Its return value drives WorkManager retry
 * and rescheduling.
 */
class ScriptWorker(private val context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {



    /**
     * The estimated completion duration of the Test Script in SDK. This is used to calculate the
     * max time the SDK will wait for the Script Processor results before moving onto next task.
     * Estimate takes into account the total duration of the tests within the Test Script XML file.
     */
    fun getEstimatedDuration(simMccMnc: String): Long {
        // 0 means no estimate. The caller then does not wait for the script result.
        var estimatedScriptDuration = 0L
        try {
            val result = MccServiceSettings.getScheduledTestScript(context, simMccMnc)
            val scheduledXmlParser = ScriptProcessorXmlParser()
            scheduledXmlParser.parse(result)

            if (scheduledXmlParser.totalDuration == null || scheduledXmlParser.totalDuration == 0L) {
                estimatedScriptDuration = 0L
            } else {
                // Adds a 20% margin, so a totalDuration of 100000 ms gives 120000 ms.
                estimatedScriptDuration = (scheduledXmlParser.totalDuration!!.times(1.2)).toLong()
            }

        } catch (e: java.lang.Exception) {
            estimatedScriptDuration = 0L
        }
        return estimatedScriptDuration
    }

    override suspend fun doWork(): Result {
        MccServiceSettings.updateSettings(context)

        // Returning retry uses the backoff criteria set when the work was scheduled.
        if (!isNetworkReady()) {
            writeDebugLog("Device not fully awake, rescheduling to ensure network access")
            return Result.retry()
        }

        // Ensure location permission is granted before scheduled run or cancel
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED) {
            writeDebugLog("Finished Script Worker - ACCESS_FINE_LOCATION not granted, not launching ScriptProcessorManager")
            // Reschedule this worker for next script processor run
            return Result.success()
        }

        if (!BralatroTools.isAnyLocationProviderEnabled(context)) {
            writeDebugLog("Finished Script Worker - Location providers are disabled")
            // Reschedule this worker for next script processor run
            return Result.success()
        }

        val simCards = SimCard.getSimCards(context)
        val dataEnabledSimCard = simCards.firstOrNull { it.isDataEnabled }
        // Falls back to the first SIM even with data disabled, so that Wi-Fi alone can still allow
        // a run.
        val defaultSimCard = dataEnabledSimCard ?: SimCard.getSimCards(context).firstOrNull()
        val isWifiConnected = BralatroNetworkTools.isWifiConnected(context)

        if (defaultSimCard != null && (defaultSimCard.isDataEnabled || isWifiConnected)) {
            val simMccMnc = BralatroTools.getSimMccMnc(context, defaultSimCard.subscriptionId).toString()
            val timeStampChecker = TimeStampChecker()
            // 14 minute spacing between script attempts
            if (!timeStampChecker.hasEnoughTimePassed(context, "datatest_attempt", 840000, simMccMnc)) {
                writeDebugLog("Less than 14 minutes since last attempt. Not enough time passed, abandoning job")
                return Result.failure()
            }
            writeDebugLog("Starting Script Processor Manager - data SIM found or Wi-Fi connected")

            // The attempt timestamp is written before starting, so a run that never completes
            // still counts toward the 14 minute spacing.
            saveTimestamp(false, simMccMnc)
            var complete = false
            val manager = ScriptProcessorManager(context, true)
            manager.start(true, null)
            val estimatedDuration = getEstimatedDuration(simMccMnc)
            if (getEstimatedDuration(simMccMnc) != 0L) {
                try {
                    // Waits for the first result for the estimate plus 70000 ms. Example: a 120000
                    // ms estimate waits up to 190000 ms. A timeout or error leaves complete as
                    // false.
                    complete = manager.scriptResultObservable.timeout(estimatedDuration + 70000,
                        TimeUnit.MILLISECONDS).blockingFirst()
                } catch (e: Exception) {
                    // The ScriptProcessorManager has not completed within a reasonable time frame,
                    // something has probably gone wrong.
                    complete = false
                }
            }
            if (complete) {
                // The completed timestamp is written only when the script reported true within the
                // wait.
                saveTimestamp(true, simMccMnc)
            }

            // Reschedule this worker for next script processor run
            writeDebugLog("Finished Script Worker, completed: $complete")
            return Result.success()
        } else {
            writeDebugLog("Finished Script Worker - no data SIM found and Wi-Fi not connected")
            // Reschedule this worker for next script processor run

            return Result.failure()
        }
    }

    private fun saveTimestamp(completed: Boolean, simMccMnc: String) {
        // Mode 0 equals Context.MODE_PRIVATE. The keys are formatted per SIM MCC/MNC.
        val timeStamps = context.getSharedPreferences("com.bralatro.mcc.sdk.SHARED_PREFERENCES_TIMESTAMPS", 0)
        val editor = timeStamps.edit()

        editor.putLong(
            if (completed) context.getString(R.string.SHARED_PREF_KEY_TEST_SCRIPT_COMPLETED_TIMESTAMP, simMccMnc) else context.getString(
                R.string.SHARED_PREF_KEY_TEST_SCRIPT_ATTEMPT_TIMESTAMP, simMccMnc),
            TimeSync.currentTimeMillis())
        // commit() writes synchronously before the worker returns.
        editor.commit()
    }

    /**
     * Checks to see if the network connection on the device is ready to use. Handy to ensure during
     * low-power states or during Doze mode the mobile network can be used by the SDK.
     * @return True if connections are healthy and the network is ready to be used.
     */
    private fun isNetworkReady(): Boolean {
        val dataCollector: NetworkStateRepository
        val mergedStateObservable: Observable<Boolean>
        try {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

            // A device in Doze has no usable network, so this returns false straight away.
            if (powerManager.isDeviceIdleMode) return false

            //Ensure we have the permission to read network status, before checking whether its active
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
                return false
            }

            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetwork

            // Any capabilities on the active network end the check here.
            if (connectivityManager.getNetworkCapabilities(activeNetwork) != null) return true

            dataCollector = NetworkStateRepository.getOrCreate(context)
            mergedStateObservable = dataCollector.stateSource.stateObservable.n(dataCollector.stateSource.scheduler)
            Handler(Looper.getMainLooper()).post { dataCollector.dispose() }
        } catch (e: java.lang.Exception) {
            BralatroTools.logException(ScriptWorker::class.java.simpleName, e)
            return false
        }

        var dataReady: Boolean = false
        // Waits at most 200 ms for a state. A timeout or error leaves dataReady as false.
        try {
            dataReady = mergedStateObservable.timeout(
                200, TimeUnit.MILLISECONDS).blockingFirst()
        } catch (e: java.lang.Exception) {
            dataReady = false
        }
        try {
            // Failures while stopping are logged only and do not change the result.
            dataCollector.stop()
        } catch (e: java.lang.Exception) {
            BralatroTools.logException(ScriptWorker::class.java.simpleName, e)
        }
        return !dataReady
    }

    /**
     * Writes a string to the debug log file if DEBUG_MODE_ENABLED is true.
     * @param logMessage The message to log.
     */
    private fun writeDebugLog(logMessage: String) {
        // Does nothing unless DEBUG_MODE_ENABLED is set. Write failures are swallowed.
        if (MccServiceSettings.DEBUG_MODE_ENABLED) {
            BralatroTools.log(ScriptWorker::class.java.simpleName, logMessage)
            val date = TimeSync.currentTimeMillis()
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z")
            //Append date to the message
            val message = simpleDateFormat.format(date) + " : " + logMessage + " \n"
            try {
                val file = SdCardTools.appendBytesToFile("aptus/workers",
                    "ScriptWorker.txt",
                    message.toByteArray())
                SdCardTools.registerFile(context, file)
            } catch (e: Exception) {
                // This log is just for debugging and should not interfere with other
                // processes.
            }
        }
    }

}
