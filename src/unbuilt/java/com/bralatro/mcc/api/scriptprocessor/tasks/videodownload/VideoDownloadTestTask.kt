/*
 * Runs a timed video download test and records throughput samples while it runs. doTask posts a
 * timeout on the main looper, then builds one VideoDownloadThread loaded with five virtual video
 * formats, starts it, and starts a SpeedSampler thread. The sampler calls takeSpeedSample at a
 * fixed interval; each call sums the bytes the download threads have transferred and stores a JSON
 * snapshot in speedSamples. The download thread reports back through downloadThreadComplete or
 * downloadThreadError, and the main looper may run taskTimedOut. Each of these three checks
 * isCancelled and calls cancel before it notifies the listener.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.videodownload

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.bralatro.datacollectorlib.NetworkStateRepository
import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.datacollectorlib.telephony.SimCard
import com.bralatro.mcc.api.MccServiceSettings
import com.bralatro.mcc.api.scriptprocessor.parser.BaseTest
import com.bralatro.mcc.api.scriptprocessor.parser.VideoDownloadTest
import com.bralatro.mcc.api.scriptprocessor.tasks.TestTask
import com.bralatro.mcc.api.scriptprocessor.tasks.TestTaskListener
import com.bralatro.mcc.api.tools.BralatroNetworkTools
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.api.types.DataSnapshotProvider
import org.json.JSONObject

class VideoDownloadTestTask(
    val context: Context,
    test: BaseTest?,
    listener: TestTaskListener?,
    private val simIdentifier: SimIdentifier
) : TestTask(test, listener) {

    // declare a list of video formats to be used in the video download test
    private val video240p = VirtualVideoDownload(240, 528_000)
    private val video360p = VirtualVideoDownload(360, 878_000)
    private val video480p = VirtualVideoDownload(480, 1_128_000)
    private val video720p = VirtualVideoDownload(720, 2_628_000)
    private val video1080p = VirtualVideoDownload(1080, 4_628_000)

    // Download threads; the test currently uses a single thread
    private lateinit var mDownloadThreads: Array<VideoDownloadThread?>;
    /**
     * Default sampling interval in milliseconds. It is overwritten in init, then used as the
     * sampler's sleep interval, as the minimum elapsed time in takeSpeedSample, and as an argument
     * to the download thread.
     */
    private var minSampleDuration: Long = 250;

    /**
     * Elapsed times in samples are measured from this value, so restartSpeedSampler must reset it
     * before a new sampler starts.
     */
    private var startElapsed: Long = 0; // Start time of the speed sampling
    private var speedSampler: SpeedSampler? = null;
    /**
     * Previous sample, used for the byte and time deltas of the rate. A null value makes the next
     * sample's rate 0.
     */
    private var lastSample: JSONObject? = null;
    /**
     * Each sample is stored as a JSON string. stopSpeedSampler parses these strings again for
     * logging.
     */
    private var speedSamples: ArrayList<String> = arrayListOf();

    /**
     * Created only in doTask, so it stays null until the task starts.
     */
    private var timeoutHandler: Handler?  = null;
    /**
     * Held in a field so that killTimeout can remove the same Runnable instance that doTask
     * posted.
     */
    private val timeoutRunnable = Runnable {
        taskTimedOut();
    }

    init {
        // Replaces the default interval with a per-SIM setting, looked up by the SIM's MCC/MNC
        // string.
        minSampleDuration = MccServiceSettings.getDownloadMinimumSampleDuration(context,
            BralatroTools.getSimMccMnc(context, simIdentifier).toString());
    }

    /**
     * Produces the mobile_data_state value for each sample and for the aggregated multi-thread
     * result.
     */
    private fun getMobileDataState(): String {
        return if (BralatroNetworkTools.isMobileDataConnected(context)) {
            "connected"
        } else {
            "disconnected"
        }
    }

    /**
     * Detaches both callbacks from the sampler's NetworkStateRepository. The sampler runs this on
     * the main looper when it starts.
     */
    private fun clearHandlerCallbacks(sampler : SpeedSampler) {
        sampler.monitor.setStateCallback(null);
        sampler.monitor.setSignalCallback(null);
    }

    /**
     * Detaches only the callbacks whose flag is set, so the callback for a still-connected network
     * stays attached.
     */
    private fun updateHandlerCallbacks(stopSignalMonitor : Boolean, sampler: SpeedSampler, stopStateMonitor : Boolean) {
        if (stopSignalMonitor) {
            sampler.monitor.setSignalCallback(null);
        }
        if (stopStateMonitor) {
            sampler.monitor.setStateCallback(null);
        }
    }

    /**
     * Resets the sample list, start time and last sample before replacing the sampler. The new
     * sampler's first sample therefore measures from now and records rate 0.
     */
    private fun restartSpeedSampler() {
        speedSamples = arrayListOf();
        startElapsed = SystemClock.elapsedRealtime();
        lastSample = null;

        if (speedSampler != null) {
            speedSampler!!.stopSampling();
        }

        speedSampler = SpeedSampler(minSampleDuration);
        speedSampler!!.start();
    }

    /**
     * The catch also covers a call made before doTask, when timeoutHandler is still null and the
     * !! would throw.
     */
    private fun killTimeout() {
        try {
            timeoutHandler!!.removeCallbacks(timeoutRunnable);
        } catch (e : Exception) {
            // Just ignore
        }
    }

    /**
     * After stopping the sampler, logs every stored sample. Rate is in bytes per second, so
     * rate*8/1000 gives kbps; for example, 125000 B/s logs as 1000 kbps. If a sample lacks a key,
     * the exception ends the loop, so later samples are not logged.
     */
    private fun stopSpeedSampler() {
        if (speedSampler != null) {
            speedSampler!!.stopSampling();
        }
        try {
            for (sample in speedSamples) {
                val jsSpeedSample = JSONObject(sample)
                BralatroTools.logInfo(
                    VideoDownloadTestTask::class.java.name,
                    "Sample: " + jsSpeedSample.getLong("elapsed") +
                            " ms   " + jsSpeedSample.getLong("size") +
                            " bytes   " + jsSpeedSample.getLong("rate") * 8 / 1000 + " kbps")
            }
        } catch (e: java.lang.Exception) {
            BralatroTools.logException(VideoDownloadTestTask::class.java.name, e)
        }
    }

    /**
     * Runs on the main looper when test.timeout expires. It builds a result with only the
     * timed-out flag, error code 4 and the test URL.
     */
    private fun taskTimedOut() {
        if (!isCancelled) {
            cancel()
            val url = (test as VideoDownloadTest).url
            val result = VideoDownloadTestResult()
            result.setTimedOut(true)
            result.setErrorCode(4)
            result.setUrl(url)
            listener.taskTimedOut(this, result)
        }
    }

    /**
     * If doTask never ran, accessing the lateinit array throws and is caught. stopSpeedSampler
     * still runs.
     */
    override fun cancelTask() {
        killTimeout();

        // Cancel all the download threads
        try {
            for (i in mDownloadThreads.indices) {
                mDownloadThreads[i]!!.cancel();
            }
        } catch (e : Exception) {
            // ignore
        }

        stopSpeedSampler();
    }
    
    override fun doTask() {
        listener.taskStarted(this)

        timeoutHandler = Handler(Looper.getMainLooper());
        // The timeout is posted before the threads are built. If setup throws in the try below,
        // the exception is only logged and the timeout still ends the task.
        timeoutHandler!!.postDelayed(timeoutRunnable, test.timeout);

        try {
            mDownloadThreads = arrayOf(
                VideoDownloadThread(
                    this,
                    0,
                    minSampleDuration,
                    simIdentifier
                )
            )

            // Add the list of video formats to the download thread
            mDownloadThreads[0]!!.addVirtualVideoDownload(video240p)
            mDownloadThreads[0]!!.addVirtualVideoDownload(video360p)
            mDownloadThreads[0]!!.addVirtualVideoDownload(video480p)
            mDownloadThreads[0]!!.addVirtualVideoDownload(video720p)
            mDownloadThreads[0]!!.addVirtualVideoDownload(video1080p)

            // The download starts before the sampler, so the sampler's start time comes slightly
            // after the download begins.
            mDownloadThreads[0]!!.start()

            restartSpeedSampler();

        } catch (e: Exception) {
            BralatroTools.logException(VideoDownloadTestTask::class.java.name, e)
        }
    }

    /**
     * Synchronized together with downloadThreadError, so completion and error reports from
     * download threads run one at a time.
     */
    @Synchronized
    fun downloadThreadComplete(t: VideoDownloadThread, results: VideoDownloadTestResult) {
        try {
            if (!isCancelled) {
                cancel()
                BralatroTools.log(
                    VideoDownloadTestTask::class.java.name,
                    "Video download thread " + t.threadNumber + " finished, ending download test"
                )
                // With a single thread, that thread's own result is passed on after the samples
                // are attached. mobileDataState is set only in the multi-thread branch.
                if (mDownloadThreads.size == 1) {
                    results.setJsonSpeedSamples(speedSamples);
                    listener.taskComplete(this, results);
                } else {
                    // Average and maximum speeds and byte counts are summed across threads, and
                    // the duration is the longest one. For example, threads with avgSpeed 3000 and
                    // 5000 and durations 10000 and 12000 give avgSpeed 8000 and duration 12000.
                    var totalAvgSpeed: Long = 0;
                    var totalMaxSpeed: Long = 0;
                    var totalDownloaded: Long = 0;
                    var totalDuration: Long = 0;

                    for (i in mDownloadThreads.indices) {
                        mDownloadThreads[i]!!.cancel();
                        val thread = mDownloadThreads[i]!!.results
                        BralatroTools.log(
                            VideoDownloadTestTask::class.java.name,
                            "VideoDownloadThread $i: $thread"
                        )
                        totalAvgSpeed += thread.avgSpeed
                        totalMaxSpeed += thread.maxSpeed
                        totalDownloaded += thread.size
                        if (thread.duration > totalDuration) {
                            totalDuration = thread.duration
                        }
                    }

                    val result = VideoDownloadTestResult()
                    result.duration = totalDuration
                    result.size = totalDownloaded
                    result.avgSpeed = totalAvgSpeed
                    result.maxSpeed = totalMaxSpeed
                    // URL and technology come from the thread that finished first.
                    result.url = results.url
                    result.technology = results.technology
                    result.mobileDataState = getMobileDataState()
                    result.setJsonSpeedSamples(speedSamples)

                    listener.taskComplete(this, result)
                }
            }
        } catch (e: Exception) {
            BralatroTools.logException(VideoDownloadTestTask::class.java.name, e)
        }
    }

    @Synchronized
    fun downloadThreadError(t: VideoDownloadThread, e: Exception?,
                            results: VideoDownloadTestResult?
    ) {
        try {
            if (!isCancelled) {
                cancel()
                BralatroTools.log(VideoDownloadTestTask::class.java.name, "VideoDownload Thread " + t.threadNumber + " finished with error, ending download test")
                // In both branches, a null results argument makes the method return after cancel
                // without calling the listener.
                if (mDownloadThreads.size == 1) {
                    if (results == null) {
                        return;
                    }
                } else {
                    for (i in mDownloadThreads.indices) {
                        mDownloadThreads[i]!!.cancel();
                    }
                    if (results == null) {
                        return;
                    }
                }
                listener.taskError(this, e, results)
            }
        } catch (e1: Exception) {
            BralatroTools.logException(VideoDownloadTestTask::class.java.name, e1)
        }
    }

    /**
     * Called from the sampler thread. An elapsed time below minSampleDuration is recorded as 0.
     * For example, with an interval of 250 ms, a previous sample of 350 ms and 100000 bytes, and
     * this sample at 600 ms and 200000 bytes, the rate is 100000*1000/250 = 400000 bytes per
     * second.
     */
    fun takeSpeedSample() {
        try {
            val elapsed = SystemClock.elapsedRealtime()
            var total: Long = 0;
            for (thread in mDownloadThreads) {
                total += thread!!.totalDataTransferred
            }

            // The service-point JSON returned for the SIM is used as the base object, and the
            // sample fields are added to it.
            val thisSample : JSONObject = DataSnapshotProvider
                .getInstance(context)
                .getServicePoint(simIdentifier)

            var deltaTimeElapsed = elapsed - startElapsed;
            if (deltaTimeElapsed < minSampleDuration) {
                deltaTimeElapsed = 0;
            }
            thisSample.put("elapsed", deltaTimeElapsed);
            thisSample.put("size", total);

            if (lastSample != null) {
                val lastSize = lastSample!!.getLong("size");
                val deltaTime = deltaTimeElapsed - lastSample!!.getLong("elapsed");
                val deltaBytes = total - lastSize;

                // A rate is stored only when both time and bytes advanced; otherwise the rate is
                // 0.
                if (deltaTime > 0 && deltaBytes > 0) {
                    thisSample.put("rate", deltaBytes * 1000 / deltaTime);
                } else {
                    thisSample.put("rate", 0);
                }
            } else {
                thisSample.put("rate", 0);
            }

            thisSample.put("mobile_data_state", getMobileDataState())
            lastSample = thisSample;
            speedSamples.add(thisSample.toString());
        } catch (e: Exception) {
            BralatroTools.logException(VideoDownloadTestTask::class.java.name, e)
        }
    }

    /**
     * Background thread that samples at a fixed interval until stopSampling is called.
     */
    private inner class SpeedSampler(private var sampleIntervalMs : Long) : Thread() {
        private var stopped = false

        /**
         * Listening on this repository is turned off in stopSampling, and its callbacks are
         * detached on the main looper.
         */
        val monitor = NetworkStateRepository.getInstance(context, simIdentifier)

        fun stopSampling() {
            stopped = true;
            monitor.setStateListening(false)
            monitor.setSignalListening(false)
            // The interrupt wakes the thread from sleep; the resulting exception is caught in run,
            // which ends the loop.
            interrupt()
        }

        override fun run() {
            try {
                stopped = false

                SimCard.initialize(context)

                val handler = Handler(Looper.getMainLooper())
                handler.post { clearHandlerCallbacks(this) }

                // An interval of 10 ms or less stops the sampler at once, so the loop never runs
                // and no samples are taken.
                if (sampleIntervalMs <= 10) {
                    stopSampling()
                }

                while (!stopped) {
                    // When mobile is not connected, the signal callback is dropped; when Wi-Fi is
                    // not connected, the state callback is dropped. Both changes are posted to the
                    // main looper.
                    val stopSignalMonitor = !monitor.getMobileState().isConnected()
                    val stopStateMonitor = !monitor.getWifiState().isConnected()

                    if (stopSignalMonitor || stopStateMonitor) {
                        handler.post {
                            updateHandlerCallbacks(stopSignalMonitor, this, stopStateMonitor);
                        }
                    }

                    takeSpeedSample()

                    sleep(sampleIntervalMs)
                }
            } catch (e: java.lang.Exception) {
                // Finish sampling
            }
        }
    }
}
