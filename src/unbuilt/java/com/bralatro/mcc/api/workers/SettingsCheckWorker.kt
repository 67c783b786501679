package com.bralatro.mcc.api.workers

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.bralatro.mcc.api.MccServiceSettings
import com.bralatro.mcc.api.R
import com.bralatro.mcc.api.remotesettings.RemoteSettingsCheckThread
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.api.tools.SdCardTools
import com.bralatro.timesyncapi.TimeSync

import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

/**
 * Runs a remote settings check and waits for its result. It always returns success, so a periodic
 * schedule keeps running.
 */
class SettingsCheckWorker(private val appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    override fun doWork(): Result {

        MccServiceSettings.updateSettings(applicationContext)

        writeDebugLog("Starting Settings Worker")

        var successful = false
        //If the SDK is still checking remote settings from a previous task - do not re-run the checking settings
        if (!RemoteSettingsCheckThread.isRunning()) {
            //Save a time stamp for the attempt to check remote settings
            saveCheckTimestamp(false)
            val settingsChecker = RemoteSettingsCheckThread(applicationContext)
            settingsChecker.start()
            // Wait up to 60 seconds for the settings check result
            try {
                // Waits for the first result for up to 60000 ms. A timeout or error counts as
                // unsuccessful.
                successful = RemoteSettingsCheckThread.getSettingResultObservable().timeout(
                    60000, TimeUnit.MILLISECONDS).blockingFirst()
            } catch (e: java.lang.Exception) {
                successful = false
            }
            if (successful) {
                //Save timestamp when the SDK has checked Remote Settings successfully
                saveCheckTimestamp(true)
            }
        }

        // Reschedule this worker for next settings check
        writeDebugLog("Finished Settings Worker, successful: $successful")
        return Result.success()
    }

    /**
     * Saves a timestamp for either a completed or an attempted remote settings check.
     */
    private fun saveCheckTimestamp(settingsChecked: Boolean) {
        //shared preferences interface to store time stamps
        val timeStamps = appContext.getSharedPreferences("com.bralatro.mcc.sdk.SHARED_PREFERENCES_TIMESTAMPS", 0)
        val editor = timeStamps.edit()
        editor.putLong(
            if (settingsChecked) appContext.getString(R.string.SHARED_PREF_KEY_SETTINGS_CHECK_COMPLETED_TIMESTAMP) else appContext.getString(
                R.string.SHARED_PREF_KEY_SETTINGS_CHECK_ATTEMPT_TIMESTAMP),
            TimeSync.currentTimeMillis())
        editor.commit()
    }

    /**
     * Writes a string to the debug log file if DEBUG_MODE_ENABLED is true.
     * @param logMessage The message to log.
     */
    private fun writeDebugLog(logMessage: String) {
        if (MccServiceSettings.DEBUG_MODE_ENABLED) {
            BralatroTools.log(SettingsCheckWorker::class.java.simpleName, logMessage)
            val date = TimeSync.currentTimeMillis()
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z")
            //Append date to the message
            val message = simpleDateFormat.format(date) + " : " + logMessage + " \n"
            try {
                val file = SdCardTools.appendBytesToFile("aptus/workers",
                    "SettingsCheckWorker.txt",
                    message.toByteArray())
                SdCardTools.registerFile(appContext, file)
            } catch (e: Exception) {
                // This log is just for debugging and should not interfere with other
                // processes.
            }
        }
    }

}
