/*
 * Runs a repeating background speed test and publishes each result to
 * SampleConfiguration.speedTest. start first cancels any earlier run through stop. It then
 * launches one coroutine on the Default dispatcher that starts a test, waits the chosen interval
 * and repeats until it is cancelled. A ProgressTracker listener keeps the latest download and
 * upload progress, and on completion it turns them into a BGSpeedTestResult map written on the
 * Main dispatcher. stop cancels both the loop and the manager and clears the published value.
 */
package com.calbevan.background_service_plugin.handler

import android.content.Context
import com.calbevan.background_service_plugin.data.SampleConfiguration
import com.calbevan.speedtest.listener.ProgressListener
import com.calbevan.speedtest.listener.ProgressTracker
import com.calbevan.speedtest.manager.SpeedtestManager
import com.calbevan.speedtest.models.BGSpeedTestResult
import com.calbevan.speedtest.models.ProgressModel
import com.calbevan.speedtest.models.TestType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SpeedTestScheduler(private val context: Context) {
    private var scheduledJob: Job? = null
    private val speedTestManager = SpeedtestManager()
    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    private val threadCount = 16

    fun start(interval: SpeedTestInterval) {
        // result unused
        interval.toString()
        // Stopping first leaves at most one scheduled loop alive; for NONE this is all start does,
        // so the published result is also cleared.
        stop()
        if (interval == SpeedTestInterval.NONE) return

        // INTENSIVE waits 60,000 ms (one minute) and REGULAR waits 3,600,000 ms (one hour) after
        // each startSpeedtest call.
        val delayMillis = when (interval) {
            SpeedTestInterval.INTENSIVE -> 1 * 60 * 1000L
            SpeedTestInterval.REGULAR -> 60 * 60 * 1000L
            else -> 0L
        }

        scheduledJob = coroutineScope.launch {
            while (isActive) {
                // Fresh zeroed models on each pass keep one run's progress from leaking into the
                // next result.
                var downloadProgress = ProgressModel(0L, 0L, 0L, 0.0, false, TestType.DOWNLOAD)
                var uploadProgress = ProgressModel(0L, 0L, 0L, 0.0, false, TestType.UPLOAD)

                val progressTracker =
                    ProgressTracker(object : ProgressListener {
                        override fun onProgress(progress: ProgressModel) {
                            // Any test type other than DOWNLOAD is stored as upload progress.
                            if (progress.testType == TestType.DOWNLOAD)  {
                                downloadProgress = progress

                            }else {
                                uploadProgress = progress
                            }
                        }
                        override fun onComplete(){
                            val result: BGSpeedTestResult = BGSpeedTestResult.fromTests(downloadProgress, uploadProgress, isBackgroundTest = true)
                            CoroutineScope(Dispatchers.Main).launch {
                                SampleConfiguration.speedTest = result.toMap()
                            }
                        }
                    })

                // Each pass uses a 4000 ms timeout; the delay below starts only after this call
                // returns.
                speedTestManager.startSpeedtest(
                    threadCount = threadCount,
                    progressJob = progressTracker,
                    timeout = 4000L,
                    context = context
                )

                delay(delayMillis)
            }
        }
    }

    fun stop() {
        // The job and the manager are both cancelled, and the published result is then cleared on
        // the Main dispatcher.
        scheduledJob?.cancel()
        scheduledJob = null
        speedTestManager.cancel()

        CoroutineScope(Dispatchers.Main).launch {
            SampleConfiguration.speedTest = null
        }

    }
}
