/*
 * Runs a download, a ping and an upload test one after another on separate threads and gathers
 * their numbers into one shared result. doTask builds all three threads, refreshes the network
 * state on the main looper and checks connectivity, then starts only the download thread. Each
 * completion callback copies its own fields into the shared result and posts the next thread two
 * seconds later. The upload callback logs the result and reports completion. If the device is not
 * connected, the task reports error code 6 for all three groups instead.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.dataexperience

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.bralatro.datacollectorlib.NetworkStateRepository
import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.mcc.api.scriptprocessor.parser.BaseTest
import com.bralatro.mcc.api.scriptprocessor.parser.DataExperienceTest
import com.bralatro.mcc.api.scriptprocessor.tasks.TestTask
import com.bralatro.mcc.api.scriptprocessor.tasks.TestTaskListener
import com.bralatro.mcc.api.tools.BralatroTools

import java.util.concurrent.TimeUnit

class DataExperienceTestTask(
        private val context: Context,
        test: BaseTest,
        listener: TestTaskListener,
        private val simIdentifier: SimIdentifier
) : TestTask(test, listener) {

    /**
     * The cast throws at construction when test is not a DataExperienceTest.
     */
    private val dataExperienceTest = test as DataExperienceTest

    /**
     * Written piecewise by the three synchronized callbacks and handed to the listener at the end.
     */
    private var result = DataExperienceTestResult()
    
    /**
     * Assigned only in doTask; touching these before that throws, which cancelTask's catch
     * absorbs.
     */
    private lateinit var downloadThread: DataExperienceDownloadThread
    private lateinit var uploadThread: DataExperienceUploadThread
    private lateinit var pingThread: DataExperiencePingThread


    private fun refreshNetworkState(networkStateRepository: NetworkStateRepository) {
        networkStateRepository.refresh()
    }


    private fun startPingThread(dataExperienceTestTask: DataExperienceTestTask) {
        try {
            // Starting a thread twice throws, so a repeated call only starts it if it is still
            // NEW.
            if (dataExperienceTestTask.pingThread.state == Thread.State.NEW)
                dataExperienceTestTask.pingThread.start()
        } catch (_: Exception) {}
    }


    private fun startUploadThread(dataExperienceTestTask: DataExperienceTestTask) {
        try {
            if (dataExperienceTestTask.uploadThread.state == Thread.State.NEW)
                dataExperienceTestTask.uploadThread.start()
        } catch (_: Exception) {}
    }


    /**
     * Exceptions are swallowed, including the one raised when the threads were never created.
     */
    override fun cancelTask() {
        try {
            downloadThread.cancel()
            uploadThread.cancel()
            pingThread.cancel()
        } catch (_: Exception) {}
    }


    override fun doTask() {
        try {
            // Create download thread
            val downloadUrl = dataExperienceTest.downloadUrl
            val downloadDurationTime = dataExperienceTest.downloadDurationTime
            val maxDownloadSize = dataExperienceTest.maxDownloadSize
            // Each thread gets this task so it can call back the matching completed method.
            downloadThread = DataExperienceDownloadThread(context, downloadUrl, downloadDurationTime, maxDownloadSize, this, simIdentifier)

            // Create upload thread
            val uploadUrl = dataExperienceTest.uploadUrl
            val uploadDurationTime = dataExperienceTest.uploadDurationTime
            val maxUploadSize = dataExperienceTest.maxUploadSize
            uploadThread = DataExperienceUploadThread(context, uploadUrl, uploadDurationTime, maxUploadSize, this, simIdentifier)

            // Create ping thread
            val pingUrl = dataExperienceTest.pingUrl
            val pingDurationTime = dataExperienceTest.pingDurationTime
            pingThread = DataExperiencePingThread(context, pingUrl, pingDurationTime, this, simIdentifier)

            // Start the tests
            result.downloadUrl = dataExperienceTest.downloadUrl
            result.uploadUrl = dataExperienceTest.uploadUrl
            result.pingUrl = dataExperienceTest.pingUrl
            val networkStateRepository = NetworkStateRepository.getInstance(context, simIdentifier)
            // The refresh runs on the main thread, so it is posted and this thread goes on without
            // waiting.
            Handler(Looper.getMainLooper()).post {
                refreshNetworkState(networkStateRepository)
            }

            val refreshCompletable = networkStateRepository.state().refreshCompletable()
            val apiCall =  refreshCompletable.n(networkStateRepository.state().scheduler())

            // Wait at most 200 ms for the network state refresh
            try{
                // A timeout or failure is ignored, and the connectivity check below uses whatever
                // state is present.
                apiCall.r(200, TimeUnit.MILLISECONDS).d()
            } catch (ignored: Exception) {}

            val networkInfo = networkStateRepository.state().networkInfo(0)
            networkStateRepository.reset()
            // A null isConnected counts as disconnected, the same as false.
            if (networkInfo.isConnected != true) {
                result.uploadErrorCode = 6
                result.downloadErrorCode = 6
                result.pingErrorCode = 6
                // The message is taken from ERROR_CODES at index 6, the same code set on all three
                // groups.
                listener?.taskError(this, Exception(ERROR_CODES[6]), result)
            } else {
                // Only the download thread starts here; ping and upload are chained from the
                // callbacks.
                if (downloadThread.state == Thread.State.NEW)
                    downloadThread.start()
            }
        } catch (_: Exception) {}
    }


    /**
     * Synchronized on the task, so callbacks from different threads never interleave their writes
     * to result.
     */
    @Synchronized
    fun downloadThreadCompleted(results: DataExperienceTestResult) {
        result.downloadSetupTime = results.downloadSetupTime
        result.download50KbTime = results.download50KbTime
        result.download100KbTime = results.download100KbTime
        result.download250KbTime = results.download250KbTime
        result.download500KbTime = results.download500KbTime
        result.download1MbTime = results.download1MbTime
        result.download2MbTime = results.download2MbTime
        result.download4MbTime = results.download4MbTime
        result.download8MbTime = results.download8MbTime
        result.download16MbTime = results.download16MbTime
        result.downloadDnsTime = results.downloadDnsTime
        result.downloadErrorCode = results.downloadErrorCode
        // Ping begins 2000 ms after download finishes, posted on the main looper.
        Handler(Looper.getMainLooper()).postDelayed({
            startPingThread(this)
        }, 2000)
    }


    @Synchronized
    fun pingThreadCompleted(results: DataExperienceTestResult) {
        result.pingJitter = results.pingJitter
        result.pingLatency = results.pingLatency
        result.pingPacketLoss = results.pingPacketLoss
        result.pingDnsTime = results.pingDnsTime
        result.pingErrorCode = results.pingErrorCode
        // Upload begins 2000 ms after ping finishes, the last link in the chain.
        Handler(Looper.getMainLooper()).postDelayed({
            startUploadThread(this)
        }, 2000)
    }


    @Synchronized
    fun uploadThreadCompleted(results: DataExperienceTestResult) {
        result.upload50KbTime = results.upload50KbTime
        result.upload250KbTime = results.upload250KbTime
        result.upload500KbTime = results.upload500KbTime
        result.upload1MbTime = results.upload1MbTime
        result.upload2MbTime = results.upload2MbTime
        result.upload4MbTime = results.upload4MbTime
        result.uploadDnsTime = results.uploadDnsTime
        result.uploadErrorCode = results.uploadErrorCode
        BralatroTools.log(DataExperienceTestTask::class.java.simpleName, result.toString())
        // The listener gets taskComplete only here, after all three groups have been copied in.
        listener?.taskComplete(this, result)
    }
}
