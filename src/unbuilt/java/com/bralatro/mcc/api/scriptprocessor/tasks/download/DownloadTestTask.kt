/*
 * Runs a download speed test against the URL of a DownloadTest and reports the result, a timeout
 * or an error to the task listener. doTask checks connectivity, optionally measures DNS time, then
 * starts one or four DownloadThreads plus a SpeedSampler thread. Each sampler pass calls
 * takeAlternateSpeedSample, which totals the threads' byte counts, records a JSON sample and
 * rebuilds result with windowed speeds taken from a speed-sorted list. A main-looper timeout, a
 * finishing thread or a failing thread ends the test, and cancelTask then stops the timers, the
 * threads and the sampler. result, samples and lastSample are shared between the sampler thread,
 * the main-looper callbacks and the synchronized thread callbacks.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.download

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import com.bralatro.datacollectorlib.NetworkStateRepository
import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.datacollectorlib.telephony.SimCard
import com.bralatro.mcc.api.MccServiceSettings
import com.bralatro.mcc.api.scriptprocessor.parser.BaseTest
import com.bralatro.mcc.api.scriptprocessor.parser.DownloadTest
import com.bralatro.mcc.api.scriptprocessor.tasks.TestTask
import com.bralatro.mcc.api.scriptprocessor.tasks.TestTaskListener
import com.bralatro.mcc.api.scriptprocessor.tasks.TimedDataChunk
import com.bralatro.mcc.api.scriptprocessor.tasks.dns.DnsTimeProvider
import com.bralatro.mcc.api.tools.BralatroNetworkTools
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.api.tools.SdCardTools
import com.bralatro.mcc.api.types.DataSnapshotProvider
import com.bralatro.timesyncapi.TimeSync
import java.net.URL
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class DownloadTestTask : TestTask {
    /**
     * Default sample interval in milliseconds, replaced by the constructor. The same value paces
     * the SpeedSampler loop, is passed to each DownloadThread and keeps totalElapsed at 0 until
     * that much time has passed since sampling began.
     */
    private var minSampleDuration: Long = 250

    constructor(
        context: Context,
        test: BaseTest?,
        listener: TestTaskListener?,
        simIdentifier: SimIdentifier,
        isScheduled: Boolean
    ) : super(test, listener) {
        this.context = context
        this.simIdentifier = simIdentifier
        this.isScheduled = isScheduled
        // The setting is looked up by the SIM's MCC/MNC as a string, so different networks can use
        // different sampling intervals.
        minSampleDuration = MccServiceSettings.getDownloadMinimumSampleDuration(
            context,
            BralatroTools.getSimMccMnc(context, simIdentifier).toString()
        )
    }

    val context: Context
    /**
     * Holds one slot per connection thread and is filled in doTask. Any method that reads it
     * before doTask creates the threads hits an uninitialized lateinit and falls into its catch
     * block.
     */
    private lateinit var downloadThreads: Array<DownloadThread?>

    /**
     * JSON speed samples recorded during the test.
     */
    private var samples: ArrayList<String> = ArrayList()

    /**
     * The most recent sample. Its size and elapsed values are the baseline for the next sample's
     * byte and time deltas, and null means no sample has been taken yet.
     */
    private var lastSample: JSONObject? = null
    /**
     * Rebuilt on every sample and null until the first one, which is why the progress, completion
     * and report paths check it before use.
     */
    private var result: DownloadTestResult? = null
    private var networkOperatorName: String? = null

    /**
     * Per-interval chunks with a positive byte count, kept in arrival order and used only by the
     * debug report.
     */
    private var unsortedSamples: ArrayList<TimedDataChunk>? = null
    /**
     * The same chunks kept in ascending speed order by insertion, so the min, average and max
     * windows can be read by index.
     */
    private var sortedSamples: ArrayList<TimedDataChunk>? = null

    /**
     * Background speed sampler
     */
    private var sampler: SpeedSampler? = null

    /**
     * Start time of the test
     */
    private var startTime3: Long = 0

    private val simIdentifier: SimIdentifier
    private val isScheduled: Boolean

    /**
     * Progress update handler / task
     */
    private var progressHandler: Handler? = null
    /**
     * Calls updateProgress, which posts this runnable again every 200 ms until the task is
     * cancelled.
     */
    private var progressUpdater: Runnable = Runnable {
        postProgressUpdate(this)
    }

    /**
     * DNS Time holder if collected prior to test beginning
     */
    private var dnsTime: Long = -1

    /**
     * Debug CSV report of the test
     */
    private var report: String = ""

    private companion object {
        /**
         * Posted to the main looper from doTask to detach the connectivity listener after the
         * state wait has been set up.
         */
        fun resetNetworkState(networkStateRepository: NetworkStateRepository) {
            networkStateRepository.setConnectivityListener(null)
        }

        private fun onTaskTimeout(task: DownloadTestTask) {
            task.taskTimedOut()
        }

        private fun postProgressUpdate(task: DownloadTestTask) {
            task.updateProgress()
        }

        /**
         * Completion path used once the NR state arrives after a thread finishes. It stores the
         * state, turns connectivity monitoring off and reports the result, and reports nothing if
         * no sample produced one.
         */
        private fun onNrStateReceived(task: DownloadTestTask, networkStateRepository: NetworkStateRepository, nrNsaState: String?) {
            task.result?.nrState = nrNsaState
            networkStateRepository.setConnectivityMonitoring(false)
            task.result?.let {
                task.listener.taskComplete(task, it)
            }
        }

        /**
         * Error counterpart of onNrStateReceived. The throwable is ignored and the result gathered
         * so far is still reported as complete, so an NR failure never becomes a test error.
         */
        private fun onNetworkTestFailed(networkStateRepository: NetworkStateRepository, task: DownloadTestTask, e: Throwable) {
            networkStateRepository.setConnectivityMonitoring(false)
            task.result?.let {
                task.listener.taskComplete(task, it)
            }
        }

        private fun resetNetworkStateOnMain(networkStateRepository: NetworkStateRepository) {
            networkStateRepository.setConnectivityListener(null)
        }
    }

    private var timeoutHandler: Handler? = null
    /**
     * Posted on the main looper with the test's timeout in doTask. It fires taskTimedOut unless
     * killTimeout removes it first.
     */
    private var timeoutTask: Runnable = Runnable {
        onTaskTimeout(this)
    }

    /**
     * Exceptions are swallowed so that cancelTask always goes on to its remaining cleanup steps.
     */
    private fun killTimeout() {
        try {
            timeoutHandler?.removeCallbacks(timeoutTask)
        } catch (e: Exception) {
        }
    }

    private fun cancelProgressUpdates() {
        try {
            progressHandler?.removeCallbacks(progressUpdater)
        } catch (e: Exception) {

        }
    }

    /**
     * Resets all per-run state, result included, so values from an earlier run never carry over.
     * Any earlier sampler is stopped before a new one is created with the current interval.
     */
    private fun startSampling() {
        samples = ArrayList()
        startTime3 = SystemClock.elapsedRealtime()
        lastSample = null
        result = null
        sortedSamples = ArrayList()
        unsortedSamples = ArrayList()
        report = ""

        sampler?.stopSampling()
        sampler = SpeedSampler(minSampleDuration)
        sampler?.start()
    }

    private fun stopSpeedSampler() {
        sampler?.stopSampling()

        /**
         * Only in debug mode: print samples to the console and save the test report
         */
        try {
            // Outside debug mode the method returns right after stopping the sampler, and no log
            // or report is produced.
            if (!MccServiceSettings.DEBUG_MODE_ENABLED) {
                return
            }
            // rate is in bytes per second, so rate*8/1000 gives kbps: 2,000,000 B/s logs as 16,000
            // kbps. If any stored sample fails to parse, the exception is logged and the report is
            // skipped.
            for (s in samples) {
                val sample = JSONObject(s)
                BralatroTools.logInfo(
                    DownloadTestTask::class.java.name,
                    "Sample: " + sample.getLong("elapsed") + " ms   " + sample.getLong("size") + " bytes   " + sample.getLong(
                        "rate"
                    ) * 8 / 1000 + " kbps"
                )
            }
        } catch (e: Exception) {
            BralatroTools.logException(DownloadTestTask::class.java.name, e)
            return
        }

        /**
         * Save test report
         *  - Samples
         *  - Totals
         *  - Device Info
         *  - Network Info
         */
        try {
            unsortedSamples?.let {
                report += "\n"
                report += "Unsorted Samples"
                report += " (zero byte samples removed)"
                report += "\n"
                report += "Sample Bytes, Sample Elapsed, Sample Rate\n"
                for (s in it) {
                    report += """
                                ${s.bytes},${s.duration},${s.speed}
                                
                                """.trimIndent()
                }
            }

            sortedSamples?.let {
                report += "\n"
                report += "Sorted Samples"
                report += " (zero byte samples removed)"
                report += "\n"
                report += "Sample Bytes, Sample Elapsed, Sample Rate\n"
                // Marks the middle half of the sorted list. With 12 samples avgWindow is 3, so AVG
                // START precedes index 3 and AVG END precedes index 9, matching indices 3 to 8
                // that feed avgSpeed.
                val avgWindow = it.size / 4
                var i = 0
                for (s in it) {
                    if (i == avgWindow) {
                        report += "AVG START\n"
                    }
                    if (i == avgWindow + avgWindow * 2) {
                        report += "AVG END\n"
                    }
                    report += """
                                ${s.bytes},${s.duration},${s.speed}
                                
                                """.trimIndent()
                    i++
                }
            }
            report += "\n\n"
            // result!! throws when no sample has produced a result yet, and the empty catch below
            // then means no file is written.
            result!!.let {
                report += """
                            Total Download,${it.size}
                            
                            """.trimIndent()
                report += """
                            Total Elapsed,${it.duration}
                            
                            """.trimIndent()
                report += """
                            Speed Avg, ${it.avgSpeed}
                            
                            """.trimIndent()
                report += """
                            Speed Max, ${it.maxSpeed}
                            
                            """.trimIndent()
                // size*1000/duration gives bytes per second over the whole test: 5,000,000 bytes
                // in 2,500 ms gives 2,000,000. The guard avoids dividing by zero when the test
                // ended before minSampleDuration.
                if (it.duration > 0) {
                    val scaledSize: Long = it.size * 1000
                    report += """
                                Speed (DL/Time),${scaledSize / it.duration}
                                
                                
                                """.trimIndent()
                }
                report += """
                            Wi-Fi Connected, ${BralatroNetworkTools.isWifiConnected(context)}
                            
                            """.trimIndent()
                report += """
                            Technology,${it.technology}
                            
                            """.trimIndent()
            }
            report += """
                        Manufacturer,${Build.MANUFACTURER}
                        
                        """.trimIndent()
            report += """
                        Model,${Build.MODEL}
                        
                        """.trimIndent()
            report += """
                        Android OS,${Build.VERSION.RELEASE}
                        
                        """.trimIndent()
            report += """
                        Time,${BralatroTools.utcToPrettyTimestamp(TimeSync.currentTimeMillis())}
                        
                        """.trimIndent()
            report += """
                        IMSI,${BralatroTools.getImsi(context, simIdentifier)}
                        
                        """.trimIndent()
            report += """
                        IMEI,${BralatroTools.getImei(context, simIdentifier)}
                        
                        """.trimIndent()
            result!!.let {
                report += """
                            URL,${it.url}
                            
                            
                            """.trimIndent()
            }
            report += "App Version," + BralatroTools.getAppName(context, "MCC-API") + " " +
                    BralatroTools.getHostingAppVersionName(context) + " (" + BralatroTools.getHostingAppVersionCode(context) + ")\n"
            report += "API Version,4.6.2 (2022050)\n"
            // The file name carries the current synced time in milliseconds, so each run writes a
            // new file. The returned path is then registered with the context.
            val path = SdCardTools.savesBytesToFile(
                "aptus",
                "speed_test_download_data_" + TimeSync.currentTimeMillis() + ".csv",
                report.toByteArray()
            )
            SdCardTools.registerFile(context, path)
        } catch (e: Exception) {
        }
    }

    /**
     * Builds a fresh result instead of using the sampled one, so a timeout reports only timedOut,
     * error code 4, the URL and dnsTime. cancel() comes before reporting, in the same order used
     * by downloadThreadComplete and downloadThreadError, which also skip their work once
     * isCancelled is set.
     */
    private fun taskTimedOut() {
        if (!isCancelled) {
            cancel()

            val url = (test as DownloadTest).url
            val results = DownloadTestResult()
            results.timedOut = true
            results.errorCode = 4
            results.url = url
            results.dnsTime = dnsTime
            listener.taskTimedOut(this, results)
        }
    }

    /**
     * Timers are cleared first so no timeout or progress callback runs during teardown, then every
     * download thread is cancelled, then the sampler is stopped, which in debug mode also writes
     * the report. If the threads were never created, the lateinit access throws and the loop is
     * skipped.
     */
    override fun cancelTask() {
        killTimeout()
        cancelProgressUpdates()

        try {
            for (thread in downloadThreads) {
                thread!!.cancel()
            }
        } catch (e: Exception) {
        }

        stopSpeedSampler()
    }

    /**
     * Ends in one of three ways: a DNS failure reported with the lookup's error code, a
     * no-connection error with code 6, or a started test with a timeout, download threads, the
     * sampler and optional progress updates.
     */
    override fun doTask() {
        val networkStateRepository = NetworkStateRepository.getInstance(context, this@DownloadTestTask.simIdentifier)
        val stateReady = networkStateRepository.connectivity()
                .awaitConnectivity()
                .n(networkStateRepository.connectivity().awaitDataState())

        Handler(Looper.getMainLooper()).post { resetNetworkState(networkStateRepository) }

        try {
            // The outcome of the wait is ignored. Any exception is swallowed and the test
            // continues with whatever the snapshot below holds.
            stateReady.r(200, TimeUnit.MILLISECONDS).d()
        } catch (e: Exception) {

        }

        val url = (test as DownloadTest).url
        val dsd = networkStateRepository.connectivity().getSnapshot(0)
        val ipv4 = dsd.ipv4Address
        val ipv6 = dsd.ipv6Address
        val canLookupIps = dsd.canLookupIps
        networkStateRepository.setConnectivityMonitoring(false)

        // canLookupIps must be exactly true. Null or false leads to the no-connection error at the
        // bottom.
        if (canLookupIps != null && canLookupIps) {
            // The DNS lookup needs at least one address. With neither, dnsTime stays -1 and the
            // test still starts.
            if (ipv4 != null || ipv6 != null) {
                try {
                    val urlObj = URL(url)
                    val dnsTimeProvider = DnsTimeProvider(context)
                    val (firstValue, secondValue) = dnsTimeProvider.getDnsTime(
                        urlObj.host,
                        ipv4, ipv6
                    )
                    val time = firstValue
                    val errorCode = secondValue
                    // A positive second value indexes ERROR_CODES and ends the task before
                    // taskStarted is sent. Zero means the first value is taken as the DNS time.
                    if (errorCode > 0) {
                        // Report DNS Failure
                        val results = DownloadTestResult()
                        results.errorCode = errorCode
                        results.url = url
                        listener.taskError(
                            this,
                            Exception(TestTask.ERROR_CODES[errorCode]),
                            results
                        )
                        return
                    } else {
                        dnsTime = time
                    }
                } catch (e: Exception) {

                }
            }

            listener.taskStarted(this)

            timeoutHandler = Handler(Looper.getMainLooper())
            // The timeout runs on the main looper, independent of the download threads.
            timeoutHandler!!.postDelayed(timeoutTask, test.getTimeout())

            try {
                var connectionThreadCount = 1
                val test = this.test as DownloadTest

                // With multiple threads requested, Wi-Fi or LTE/NR mobile data gets 4 connections
                // and any other mobile type gets 1. Without the request the count stays at 1.
                if (test.useMultipleThreads()) {
                    if (!BralatroNetworkTools.isWifiConnected(context)) {
                        val connectionType = BralatroNetworkTools.getMobileDataConnectionType(
                            context,
                            this@DownloadTestTask.simIdentifier
                        )

                        when (connectionType) {
                            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR -> connectionThreadCount =
                                4
                            else -> connectionThreadCount = 1
                        }
                    } else {
                        connectionThreadCount = 4
                    }
                }

                downloadThreads = arrayOfNulls(connectionThreadCount)
                for (i in downloadThreads.indices) {
                    // Each thread is given this task, its index, the sample interval and the SIM,
                    // and is started as soon as it is created.
                    downloadThreads[i] = DownloadThread(
                        this,
                        i,
                        minSampleDuration,
                        this@DownloadTestTask.simIdentifier
                    )
                    downloadThreads[i]!!.start()
                }

                // Sampling starts only after all threads have been started. startSampling clears
                // result, so the first sample measures bytes from the threads' start.
                startSampling()

                if (postProgressUpdates) {
                    progressHandler = Handler(Looper.getMainLooper())
                    // The first progress post comes after 50 ms, and updateProgress then
                    // reschedules it every 200 ms.
                    progressHandler!!.postDelayed(progressUpdater, 50)
                }
            } catch (e: Exception) {
                BralatroTools.logException(DownloadTestTask::class.java.name, e)
            }
        } else {
            // Report No Connection
            val results = DownloadTestResult()
            results.errorCode = 6
            results.url = url
            listener.taskError(
                this,
                Exception(TestTask.ERROR_CODES[6]),
                results
            )
        }
    }

    /**
     * Synchronized on this task together with downloadThreadError and updateProgress. The
     * isCancelled check followed by cancel() lets the first finishing thread end the whole test.
     */
    @Synchronized
    fun downloadThreadComplete(t: DownloadThread) {
        try {
            if (!isCancelled) {
                cancel()
                BralatroTools.log(
                    DownloadTestTask::class.java.name,
                    "Download Thread " + t.threadNumber + " finished, ending download test"
                )
                var r: DownloadTestResult? = null

                // Scheduled runs report the last sampled result unchanged, and report nothing if
                // no sample was ever taken.
                if (isScheduled) {
                    if (result != null) {
                        r = result
                    } else {
                        // No results were recorded, do nothing...
                        return
                    }
                } else {
                    // Interactive runs add Wi-Fi, operator, NR and call state to the result before
                    // reporting. The operator name is also kept in networkOperatorName, so any
                    // later rebuilt result carries it too.
                    val isWifiConnected = BralatroNetworkTools.isWifiConnected(context)
                    result?.wiFiConnected = isWifiConnected

                    val simRepository =
                        NetworkStateRepository.getInstance(
                            context,
                            this@DownloadTestTask.simIdentifier
                        )
                    val operatorName = simRepository.simInfo().operatorName
                    networkOperatorName = operatorName
                    result?.networkOperatorName = operatorName

                    val snapshot = simRepository.getSnapshot(0)
                    result?.nrState = snapshot.nrState
                    result?.callState = snapshot.callState

                    Handler(Looper.getMainLooper()).post { resetNetworkStateOnMain(simRepository) }

                    val nrStateUpdate = simRepository.connectivity()
                            .awaitNrState()

                    try {
                        // The listener is notified from one of the two callbacks, and both report
                        // the current result, so this path returns without reporting itself.
                        nrStateUpdate.r(1, TimeUnit.SECONDS).h().d(io.reactivex.rxjava3.schedulers.a.b()).b(
                                { onNrStateReceived(this@DownloadTestTask, simRepository, it) },
                                { onNetworkTestFailed(simRepository, this@DownloadTestTask, it) })
                        return
                    } catch (e: Exception) {
                        // If setting up the wait throws, monitoring is switched off and the
                        // current result is reported directly below.
                        simRepository.setConnectivityMonitoring(false)
                        r = result
                    }
                }

                r?.let {
                    listener.taskComplete(
                        this,
                        it
                    )
                }
            }
        } catch (e: Exception) {
            BralatroTools.logException(DownloadTestTask::class.java.name, e)
        }
    }

    /**
     * The first error ends the test, and the failing thread's results gain the DNS time. With
     * several threads all of them are cancelled, the failing one included, while a single thread
     * is not cancelled here. Any exception, including an uninitialized thread array, is swallowed.
     */
    @Synchronized
    fun downloadThreadError(t: DownloadThread, e: Exception?, results: DownloadTestResult) {
        try {
            if (!isCancelled) {
                cancel()
                BralatroTools.log(
                    DownloadTestTask::class.java.name,
                    "Download Thread " + t.threadNumber + " finished with error, ending download test"
                )
                results.dnsTime = dnsTime
                if (downloadThreads.size != 1) {
                    for (thread in downloadThreads) {
                        thread!!.cancel()
                    }
                }
                listener.taskError(this, e, results)
            }
        } catch (e1: Exception) {
        }
    }

    /**
     * Evaluated on every access, so the JSON sample and the result each read the current state
     * separately.
     */
    val mobileDataState: String
        /**
         * Calculates the current mobile data state
         *
         * @return connected or disconnected
         */
        get() = if (BralatroNetworkTools.isMobileDataConnected(context)) "connected" else "disconnected"

    /**
     * Called from the sampler thread once per interval. It totals bytes from all threads and
     * derives this interval's bytes and rate from the difference to lastSample. It then records
     * the sample and replaces result with fresh totals and windowed speeds.
     */
    fun takeAlternateSpeedSample() {
        try {
            val nowElapsedRealtime = SystemClock.elapsedRealtime()
            val mobileDataState = mobileDataState
            // With minSampleDuration 250, a sample taken 180 ms after start uses 0. So
            // totalElapsed stays 0 until the first full interval has passed.
            val totalElapsed =
                if (nowElapsedRealtime - startTime3 < minSampleDuration) 0L else nowElapsedRealtime - startTime3
            var technologyType = "Unknown"
            var technologyTypeId = 0
            var totalThreadDataTransferred: Long = 0
            var pingTimeSum: Long = 0
            var pingTimeCount = 0
            var sampleElapsed: Long = 0
            var sampleValue: Long = 0
            var sampleRate: Long = 0

            for (thread in downloadThreads) {
                totalThreadDataTransferred += thread!!.totalDataTransferred
                // Only positive ping times are averaged, so threads without a ping are left out of
                // the mean.
                if (thread.pingTime > 0) {
                    pingTimeSum += thread.pingTime
                    pingTimeCount++
                }

                // The technology comes from the first thread reporting a non-zero type id. Its
                // name is used only if non-null, otherwise "Unknown" remains.
                if (technologyTypeId == 0) {
                    technologyTypeId = thread.technologyType
                    if (thread.technologyTypeString != null) {
                        technologyType = thread.technologyTypeString.toString()
                    }
                }
            }

            // Before the first sample no new data is counted for the sample itself
            lastSample?.let { lastRecordedSample ->
                sampleValue = totalThreadDataTransferred - lastRecordedSample.getLong("size")
                sampleElapsed = totalElapsed - lastRecordedSample.getLong("elapsed")
                // Example: last sample at 1,000,000 bytes and 500 ms, now 1,600,000 bytes at 750
                // ms. That gives sampleValue 600,000 and sampleElapsed 250, so sampleRate is
                // 600,000*1000/250 = 2,400,000 bytes per second.
                if (sampleValue > 0 && sampleElapsed > 0) {
                    sampleRate = sampleValue * 1000 / sampleElapsed
                }
            } ?: run {
                // The first sample has no baseline. Its elapsed time covers everything since
                // start, but its byte count stays 0, so it never enters the sorted or unsorted
                // lists.
                sampleElapsed = totalElapsed
            }

            var totalAvgSpeed: Long = 0
            // Overall bytes per second since start. The guards keep it at 0 before any data
            // arrives or while totalElapsed is still 0.
            if (totalThreadDataTransferred > 0 && totalElapsed > 0) {
                totalAvgSpeed =
                    totalThreadDataTransferred * 1000 / totalElapsed
            }

            if (MccServiceSettings.DEBUG_MODE_ENABLED) {
                var reportLine = "" + totalElapsed

                for (thread in downloadThreads) {
                    reportLine += "," + thread!!.totalDataTransferred
                }

                reportLine += "," + totalThreadDataTransferred + "," + sampleElapsed + "," + sampleValue + "," + sampleRate +
                        "\n"

                // startSampling empties the report, so the header row, with one column per thread,
                // is written once before the first data line.
                if (report.isEmpty()) {
                    var headerRow = "Total Elapsed"
                    for (i in downloadThreads.indices) {
                        headerRow += ",Thread $i DL"
                    }
                    headerRow += ",Total DL,Sample Elapsed,Sample DL,Sample Rate\n"
                    report += headerRow
                }
                report += reportLine
            }

            val lastSampleProvider = DataSnapshotProvider.getInstance(context)
            // The sample is the provider's service point JSON with the speed fields added, and
            // lastSample keeps that same object for the next delta.
            val threadSample = lastSampleProvider.getServicePoint(simIdentifier)
            threadSample.put("elapsed", totalElapsed)
            threadSample.put("size", totalThreadDataTransferred)
            threadSample.put("rate", sampleRate)
            threadSample.put("mobile_data_state", this.mobileDataState)

            lastSample = threadSample
            val serializedSample = threadSample.toString()
            samples.add(serializedSample)
            val sampleToRecord = TimedDataChunk(totalElapsed, sampleElapsed, sampleValue, null)

            // Keep zero byte samples out of the sorted and unsorted lists
            if (sampleValue > 0) {
                unsortedSamples!!.add(sampleToRecord)

                if (sortedSamples!!.isEmpty()) {
                    sortedSamples!!.add(sampleToRecord)
                } else {
                    var added = false
                    var i = 0
                    while (i < sortedSamples!!.size) {
                        val s = sortedSamples!![i]
                        // Inserting before the first entry with equal or higher speed keeps the
                        // list ascending and places equal speeds newest first. For example, speeds
                        // [100, 300] plus a new 300 gives [100, new 300, 300].
                        if (s.speed >= sampleToRecord.speed) {
                            sortedSamples!!.add(i, sampleToRecord)
                            added = true
                            break
                        }
                        i++
                    }
                    if (!added) {
                        sortedSamples!!.add(sampleToRecord)
                    }
                }
            }

            // With fewer than 8 samples all speeds are the overall average
            var throughput: Long
            var avgSpeed: Long
            var maxSpeed: Long
            throughput = totalAvgSpeed
            avgSpeed = totalAvgSpeed
            maxSpeed = totalAvgSpeed

            val sampleCount = sortedSamples!!.size
            if (sampleCount >= 8) {
                // Average windows of half the sorted samples, starting at 0, a quarter and three eighths
                val window = sampleCount / 4
                // Example with 10 sorted samples: window is 2 and count is 4. minSpeed averages
                // indices 0 to 3, avgSpeed indices 2 to 5 and maxSpeed indices 3 to 6, and the
                // highest index read always stays below the sample count.
                val count = window * 2
                var minSum: Long = 0
                var maxSum: Long = 0
                var avgSum: Long = 0
                for (i in 0 until count) {
                    minSum += sortedSamples!![i].speed
                    avgSum += sortedSamples!![window + i].speed
                    maxSum += sortedSamples!![window + i + window / 2].speed
                }
                throughput = (minSum / count.toDouble()).toLong()
                avgSpeed = (avgSum / count.toDouble()).toLong()
                maxSpeed = (maxSum / count.toDouble()).toLong()
            }

            // A new object is created each time, so a listener holding an earlier result keeps
            // that result's old values.
            result = DownloadTestResult()
            result!!.networkOperatorName = networkOperatorName
            result!!.duration = totalElapsed
            result!!.size = totalThreadDataTransferred
            result!!.avgSpeed = avgSpeed
            result!!.maxSpeed = maxSpeed
            // minSpeed receives the lowest window's average, held locally as throughput.
            result!!.minSpeed = throughput
            result!!.url = (test as DownloadTest).url
            result!!.technologyType = technologyTypeId
            result!!.mobileDataState = mobileDataState
            result!!.technology = technologyType
            result!!.jsonSpeedSamples = samples
            result!!.dnsTime = dnsTime

            if (downloadThreads.size > 1) {
                // Set only when more than one thread runs. Otherwise the field keeps
                // DownloadTestResult's own default.
                result!!.isMultithreaded = true
            }

            if (pingTimeCount > 0) {
                result!!.pingTime = pingTimeSum / pingTimeCount
            }
        } catch (e: Exception) {
            BralatroTools.logException(DownloadTestTask::class.java.name, e)
        }
    }

    @Synchronized
    fun updateProgress() {
        try {
            if (!isCancelled) {
                result?.let {
                    listener.taskProgressUpdated(this, it)
                }

                progressHandler?.postDelayed(progressUpdater, 200)
            }
        } catch (e: Exception) {
            BralatroTools.logException(DownloadTestTask::class.java.name, e)
        }
    }

    /**
     * Background thread that samples every intervalMs until stopSampling. Stopping also turns
     * telephony and connectivity monitoring off and interrupts the sleep, so the loop ends without
     * waiting out the interval.
     */
    private inner class SpeedSampler(private var intervalMs: Long) : Thread() {
        private var stopped = false
        private val networkStateRepository: NetworkStateRepository = NetworkStateRepository.getInstance(context, simIdentifier)

        fun stopSampling() {
            stopped = true
            networkStateRepository.setTelephonyMonitoring(false)
            networkStateRepository.setConnectivityMonitoring(false)
            this.interrupt()
        }

        public override fun run() {
            try {
                stopped = false

                SimCard.initialize(context)

                val handler = Handler(Looper.getMainLooper())
                handler.post { clearListeners(this) }

                // An interval of 10 ms or less stops the sampler before the loop runs, so no
                // samples are taken.
                if (intervalMs <= 10) {
                    stopSampling()
                }

                while (!stopped) {
                    val networkTestRunning = networkStateRepository.connectivity().isListening()
                    val clearNetConnectivity = !networkTestRunning

                    val phoneStateTestRunning = networkStateRepository.telephony().isListening()
                    val clearTms = !phoneStateTestRunning

                    // On each pass, whichever of the connectivity and telephony sides is not
                    // listening has its listener cleared on the main looper.
                    if (!networkTestRunning || !phoneStateTestRunning) {
                        handler.post { updateListeners(clearNetConnectivity, this, clearTms) }
                    }

                    takeAlternateSpeedSample()

                    // The interrupt from stopSampling ends this sleep with an exception, which the
                    // empty catch absorbs, ending the thread.
                    sleep(intervalMs)
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Posted once at the start of run to detach both listeners on the main looper.
         */
        private fun clearListeners(speedSampler: DownloadTestTask.SpeedSampler) {
            speedSampler.networkStateRepository.setTelephonyListener(null)
            speedSampler.networkStateRepository.setConnectivityListener(null)
        }

        private fun updateListeners(clearNetConnectivity: Boolean, speedSampler: DownloadTestTask.SpeedSampler, clearTms: Boolean) {
            if (clearNetConnectivity) {
                speedSampler.networkStateRepository.setConnectivityListener(null)
            }

            if (clearTms) {
                speedSampler.networkStateRepository.setTelephonyListener(null)
            }
        }
    }
}
