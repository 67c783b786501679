package com.bralatro.mcc.api.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.bralatro.mcc.api.MccServiceSettings
import com.bralatro.mcc.api.R
import com.bralatro.mcc.api.http.DataFlushingThread
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.api.tools.SdCardTools
import com.bralatro.timesyncapi.SyncedTime
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

/**
 * Worker that flushes all pending data to the server
 */
class DataFlushingWorker(val appContext: Context, workerParams: WorkerParameters)
    : Worker(appContext, workerParams) {

    /**
     * Writes only in debug mode. File errors are swallowed so logging can never fail the work.
     */
    fun writeLog(message: String) {
        if (MccServiceSettings.DEBUG_MODE_ENABLED) {
            BralatroTools.log(DataFlushingWorker::class.java.simpleName, message)

            val now = SyncedTime.currentTimeMillis()
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z")
            val date = sdf.format(now)
            val textToPrint = "$date : $message \n"

            try {
                val bytes = textToPrint.toByteArray()
                val folder = "aptus/workers"
                val filename = "DataFlushingWorker.txt"

                val file = SdCardTools.appendBytesToFile(folder, filename, bytes)
                SdCardTools.registerFile(appContext, file)
            } catch (e: Exception) {
                // fail silently
            }
        }
    }

    fun saveFlushTimestamp(completed: Boolean) {
        val preferences = appContext.getSharedPreferences(
            "com.bralatro.mcc.sdk.SHARED_PREFERENCES_TIMESTAMPS",
            Context.MODE_PRIVATE
        )
        val editor = preferences.edit()

        val now = SyncedTime.currentTimeMillis()
        val keyStringId = if (completed) {
            R.string.SHARED_PREF_KEY_DATA_FLUSH_COMPLETED_TIMESTAMP
        } else {
            R.string.SHARED_PREF_KEY_DATA_FLUSH_ATTEMPT_TIMESTAMP
        }
        val key = appContext.getString(keyStringId)
        editor.putLong(key, now)
        editor.commit()
    }

    override fun doWork(): Result {
        MccServiceSettings.updateSettings(applicationContext)

        writeLog("Started Data Flushing Worker")

        var successful = false;

        // Only one flush thread may run at a time. If one is already running, nothing is started,
        // no timestamps are written, and the run is logged as unsuccessful.
        if (!DataFlushingThread.isRunning) {
            // The attempt timestamp is written before the thread starts, so it is recorded even
            // when the flush fails or times out.
            saveFlushTimestamp(false)

            // When the key is absent from the input data, the flush is treated as scheduled work.
            val scheduledWork = inputData.getBoolean("scheduled_work", true)
            DataFlushingThread(applicationContext, scheduledWork).start()

            // Blocks this worker thread for up to 60 s waiting for the first value. A timeout or
            // an error throws, and that counts as unsuccessful.
            successful = try {
                DataFlushingThread.getDataFlushObservable()
                    .timeout(60000, TimeUnit.MILLISECONDS).blockingFirst()
            } catch (e: Exception) {
                false
            }
            if (successful) {
                saveFlushTimestamp(true)
            }
        }

        writeLog("Finished Data Flushing Worker, successful: $successful")

        // Always reports success, so WorkManager never retries a failed or skipped flush. The
        // outcome is kept only in the timestamps and the debug log.
        return Result.success()
    }
}
