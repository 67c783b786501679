/*
 * Runs a speed test as a chain of three sub-tasks (download, upload and ping) and gathers their
 * outcomes into one SpeedTestResult. doTask checks mobile data through NetworkStateRepository. It
 * then either starts the chain or reports an error for all three stages at once. Each sub-task
 * reports back to this object as its TestTaskListener, and the callbacks store the result by its
 * type and then call startNextTask, which picks the next stage from currentTask and doPingFirst.
 * currentTask is the shared cursor: null means no stage has run yet, and completeWithResult and
 * cancelTask reset it.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.speedtest

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bralatro.datacollectorlib.NetworkStateRepository
import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.mcc.api.scriptprocessor.parser.BaseTest
import com.bralatro.mcc.api.scriptprocessor.parser.DownloadTest
import com.bralatro.mcc.api.scriptprocessor.parser.PingTest
import com.bralatro.mcc.api.scriptprocessor.parser.SpeedTest
import com.bralatro.mcc.api.scriptprocessor.parser.UploadTest
import com.bralatro.mcc.api.scriptprocessor.tasks.TestResult
import com.bralatro.mcc.api.scriptprocessor.tasks.TestTask
import com.bralatro.mcc.api.scriptprocessor.tasks.TestTaskListener
import com.bralatro.mcc.api.scriptprocessor.tasks.download.DownloadTestResult
import com.bralatro.mcc.api.scriptprocessor.tasks.download.DownloadTestTask
import com.bralatro.mcc.api.scriptprocessor.tasks.ping.PingTestResult
import com.bralatro.mcc.api.scriptprocessor.tasks.ping.PingTestTask
import com.bralatro.mcc.api.scriptprocessor.tasks.upload.UploadTestResult
import com.bralatro.mcc.api.scriptprocessor.tasks.upload.UploadTestTask
import com.bralatro.mcc.api.tools.BralatroTools
import java.util.concurrent.TimeUnit

/**
 * All three sub-tasks get the same context, SIM identifier and isScheduled flag, and each gets
 * this object as its listener.
 */
class SpeedTestTask(val context: Context,
                    test: BaseTest?,
                    listener: TestTaskListener?,
                    val simIdentifier: SimIdentifier,
                    isScheduled: Boolean) : TestTask(test, listener), TestTaskListener {

    /**
     * The constructor throws unless the test passed in is a SpeedTest, so a null test also fails
     * here.
     */
    val speedTest = test as SpeedTest

    /**
     * Callbacks compare this by identity with the reporting task, so only the stage that is
     * running can advance the chain.
     */
    var currentTask: TestTask? = null
    var downloadTask: DownloadTestTask
    var uploadTask: UploadTestTask
    var pingTask: PingTestTask

    private var speedTestResult: SpeedTestResult? = null

    /**
     * When true the order is ping, download, upload; when false it is download, ping, upload.
     */
    private var doPingFirst: Boolean
    /**
     * When true, an error or timeout in a stage stops the chain and is reported upward; otherwise
     * the chain moves on to the next stage.
     */
    private var stopOnError = false

    /**
     * Only values from 1 to 9999 defer the next stage; any other value, including 0, starts it at
     * once.
     */
    private var nextTaskDelayMs: Long = 0

    init {
        downloadTask = DownloadTestTask(context, speedTest.downloadTest, this, simIdentifier, isScheduled)
        uploadTask = UploadTestTask(context, speedTest.uploadTest, this, simIdentifier, isScheduled)
        pingTask = PingTestTask(context, speedTest.pingTest, this, simIdentifier, isScheduled)
        doPingFirst = speedTest.doPingFirst
    }

    /**
     * The final taskComplete is sent only if both a listener and a result exist. currentTask is
     * cleared first, so a later doTask starts again from the first stage.
     */
    private fun completeWithResult() {
        currentTask = null
        listener?.let {
            speedTestResult?.let {
                listener?.taskComplete(this, it)
            }
        }
    }

    /**
     * Worked case with doPingFirst false: null starts download, download leads to ping, ping leads
     * to upload, and upload finishes the run.
     */
    private fun startNextTask() {
        currentTask?.let {
            when (doPingFirst) {
                true -> {
                    when (it) {
                        pingTask -> startDownloadTest()
                        downloadTask -> startUploadTest()
                        uploadTask -> completeWithResult()
                    }
                }
                false -> {
                    when (it) {
                        downloadTask -> startPingTest()
                        pingTask -> startUploadTest()
                        uploadTask -> completeWithResult()
                    }
                }
            }
        } ?: run {
            when (doPingFirst) {
                true -> startPingTest()
                false -> startDownloadTest()
            }
        }
    }

    /**
     * If no stage is running, the !! throws and the exception is swallowed, so cancelling twice
     * does nothing.
     */
    override fun cancelTask() {
        try {
            currentTask!!.cancel()
            currentTask = null
        } catch (e: Exception) { }
    }

    /**
     * A new SpeedTestResult is made on each run, so results from an earlier run are never mixed
     * in.
     */
    override fun doTask() {
        speedTestResult = SpeedTestResult()

        val networkStateRepository = NetworkStateRepository.getInstance(context, simIdentifier)
        var readyCompletable    = networkStateRepository.stateManager
            .toCompletable()
            .subscribeOn(networkStateRepository.stateManager.scheduler)
        // Clearing the repository callback is queued to the main thread rather than run inline
        // here.
        Handler(Looper.getMainLooper()).post {
            releaseNetworkState(networkStateRepository)
        }
        // Give the network state up to 200 ms to become ready
        try {
            // A timeout or failure is swallowed, so the network info below is read whether or not
            // the state became ready.
            readyCompletable.timeout(200, TimeUnit.MILLISECONDS).blockingAwait()
        } catch (e: Exception) {}
        // The check below uses this networkInfo, which is read before setMobileDataState is
        // called.
        var networkInfo = networkStateRepository.stateManager.getNetworkInfo(0)
        networkStateRepository.setMobileDataState(false)
        // A null mobileDataState counts the same as false and takes the error branch.
        if (networkInfo.mobileDataState != null && networkInfo.mobileDataState!!) {
            listener?.taskStarted(this)
            startNextTask()
        } else {
            // Each sub-result gets error code 6, so the parent sees the same error for every
            // stage.
            var uploadTestResult = UploadTestResult()
            uploadTestResult.errorCode = 6

            var downloadTestResult = DownloadTestResult()
            downloadTestResult.errorCode = 6

            var pingTestResult = PingTestResult()
            pingTestResult.errorCode = 6

            // Any failed cast leaves the remaining URLs unset but does not stop the error report.
            try {
                uploadTestResult.url = (uploadTask.test as UploadTest).url
                downloadTestResult.url = (downloadTask.test as DownloadTest).url
                pingTestResult.url = (pingTask.test as PingTest).url
            } catch (e: Exception) {}

            speedTestResult!!.uploadTestResult = uploadTestResult
            speedTestResult!!.downloadTestResult = downloadTestResult
            speedTestResult!!.pingTestResult = pingTestResult

            listener?.let {
                speedTestResult?.let {
                    // No stage runs on this path, and taskStarted is never sent.
                    listener?.taskError(this, Exception(ERROR_CODES[6]), it)
                }
            }
        }
    }

    /**
     * The broadcast uses LocalBroadcastManager, so it stays inside the app process; the extra
     * "result" holds the stage key.
     */
    fun broadcastStage(stageName: String) {
        val intent = Intent("com.bralatro.mcc.api.scriptprocessor.tasks")
        intent.putExtra("result", stageName)
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(intent)
    }

    /**
     * currentTask is set before start(), so the identity check in the callbacks already matches if
     * the stage reports back during start().
     */
    fun startDownloadTest() {
        currentTask = downloadTask
        downloadTask?.start()
        broadcastStage("operator_test_speedtest_download")
    }

    fun startPingTest() {
        currentTask = pingTask
        pingTask?.start()
        broadcastStage("operator_test_speedtest_ping")
    }

    fun startUploadTest() {
        currentTask = uploadTask
        uploadTask?.start()
        broadcastStage("operator_test_speedtest_upload")
    }

    /**
     * Setting this flag also sets it on all three sub-tasks, so their progress reaches this object
     * and is forwarded to the parent.
     */
    override var postProgressUpdates: Boolean
        get() {
            return super.postProgressUpdates
        }
        set(value) {
            super.postProgressUpdates = value
            downloadTask.postProgressUpdates = value
            uploadTask.postProgressUpdates = value
            pingTask.postProgressUpdates = value
        }

    /**
     * Forwarding happens before the stale-task check, so with updates on the parent can receive
     * the result of a task that is not current.
     */
    override fun taskComplete(task: TestTask, result: TestResult) {
        if (postProgressUpdates && listener != null) {
            listener?.taskComplete(this, result)
        }
        if (task !== currentTask) {
            BralatroTools.logError(SpeedTestTask::class.java.name, "taskComplete: Unexpected " +
                    "task completion: " + task.test)
            return
        }

        BralatroTools.log(SpeedTestTask::class.java.name, "taskComplete: ${task.test}")
        BralatroTools.log(SpeedTestTask::class.java.name, "results: $result")

        // The result goes into a slot by its runtime type; any other TestResult type is dropped
        // without being stored.
        when(result) {
            is UploadTestResult -> speedTestResult!!.uploadTestResult = result
            is DownloadTestResult -> speedTestResult!!.downloadTestResult = result
            is PingTestResult -> speedTestResult!!.pingTestResult = result
        }

        // The delayed path runs startNextTask on the main looper. Because currentTask is left as
        // is, a stale callback during the wait is still ignored.
        if (nextTaskDelayMs in 1..9999) {
            BralatroTools.log(SpeedTestTask::class.java.name, "Starting next task in $nextTaskDelayMs ms")
            Handler(Looper.getMainLooper()).postDelayed(
                { advanceAfterComplete(this) },
                nextTaskDelayMs
            )
        } else {
            startNextTask()
        }
    }

    /**
     * This follows the same order as taskComplete: forward, drop stale tasks, store the result,
     * then either stop or advance.
     */
    override fun taskError(task: TestTask, e: Exception?, result: TestResult) {
        if (postProgressUpdates && listener != null) {
            listener?.taskError(this, e, result)
        }
        if (task !== currentTask) {
            BralatroTools.logError(SpeedTestTask::class.java.name, "taskError: Unexpected " +
                    "task completion: " + task.test)
            return
        }

        BralatroTools.log(SpeedTestTask::class.java.name, "taskError: ${task.test}")
        BralatroTools.log(SpeedTestTask::class.java.name, "results: $result")

        when(result) {
            is UploadTestResult ->  {
                speedTestResult!!.uploadTestResult = result
            }
            is DownloadTestResult -> {
                speedTestResult!!.downloadTestResult = result
            }
            is PingTestResult -> {
                speedTestResult!!.pingTestResult = result
            }
        }
        // Stopping leaves currentTask set to the failed stage.
        if (stopOnError) {
            listener?.let {
                speedTestResult?.let {
                    listener?.taskError(this, e, it)
                }
            }
        } else {
            if (nextTaskDelayMs in 1..9999) {
                BralatroTools.log(SpeedTestTask::class.java.name, "Starting next task in $nextTaskDelayMs ms")
                Handler(Looper.getMainLooper()).postDelayed({ advanceAfterError(this) }, nextTaskDelayMs)

            }
            else {
                startNextTask()
            }
        }
    }

    /**
     * Progress is only relayed upward when updates are on; it is never stored in speedTestResult.
     */
    override fun taskProgressUpdated(task: TestTask, result: TestResult) {
        if (postProgressUpdates && listener != null) {
            listener?.taskProgressUpdated(this, result)
        }
    }

    /**
     * Starts of the sub-tasks are not forwarded, so the parent gets taskStarted only once, from
     * doTask.
     */
    override fun taskStarted(task: TestTask) {

    }

    /**
     * This is the same flow as taskError, but the parent is told taskTimedOut with the combined
     * result and no exception.
     */
    override fun taskTimedOut(task: TestTask, result: TestResult) {
        if (postProgressUpdates && listener != null) {
            listener?.taskTimedOut(this, result)
        }
        if (task !== currentTask) {
            BralatroTools.logError(SpeedTestTask::class.java.name, "taskTimedOut: Unexpected " +
                    "task completion: " + task.test)
            return
        }

        BralatroTools.log(SpeedTestTask::class.java.name, "taskTimedOut: ${task.test}")
        BralatroTools.log(SpeedTestTask::class.java.name, "results: $result")

        when(result) {
            is UploadTestResult -> {
                speedTestResult!!.uploadTestResult = result
            }
            is DownloadTestResult -> {
                speedTestResult!!.downloadTestResult = result
            }
            is PingTestResult -> {
                speedTestResult!!.pingTestResult = result
            }
        }
        if (stopOnError) {
            listener?.let {
                speedTestResult?.let {
                    listener?.taskTimedOut(this, it)
                }
            }
        } else {
            if (nextTaskDelayMs in 1..9999) {
                BralatroTools.log(SpeedTestTask::class.java.name, "Starting next task in $nextTaskDelayMs ms")
                Handler(Looper.getMainLooper()).postDelayed({ advanceAfterTimeout(this) }, nextTaskDelayMs)

            } else {
                startNextTask()
            }
        }
    }

    companion object {
        /**
         * Setting the callback to null detaches it from the shared repository instance returned by
         * getInstance.
         */
        private fun releaseNetworkState(networkStateRepository: NetworkStateRepository) {
            networkStateRepository.setCallback(null)
        }

        /**
         * These three helpers all do the same thing and differ only in which delayed callback
         * posts them.
         */
        private fun advanceAfterComplete(task: SpeedTestTask) {
            task.startNextTask()
        }

        private fun advanceAfterError(task: SpeedTestTask) {
            task.startNextTask()
        }

        private fun advanceAfterTimeout(task: SpeedTestTask) {
            task.startNextTask()
        }
    }
}
