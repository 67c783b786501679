/*
 * Runs a timed upload throughput test for one SIM and reports the outcome to a TestTaskListener.
 * doTask checks that the network is available and may measure DNS time. It then arms a timeout and
 * starts one or four UploadThread workers plus a SpeedSampler thread. The sampler periodically
 * calls takeAlternateSpeedSample, which sums the workers' byte counts, records JSON and speed
 * samples, and rebuilds uploadResult; a main-looper runnable pushes that latest result as
 * progress. A worker's completion or error callback, or the timeout, ends the test, and cancelTask
 * tears down the timeout, progress loop, workers and sampler, writing a CSV report in debug mode.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.upload

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import com.bralatro.datacollectorlib.NetworkStateRepository
import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.datacollectorlib.model.NetworkInfo2
import com.bralatro.datacollectorlib.telephony.SimCard
import com.bralatro.mcc.api.MccServiceSettings
import com.bralatro.mcc.api.scriptprocessor.parser.BaseTest
import com.bralatro.mcc.api.scriptprocessor.parser.UploadTest
import com.bralatro.mcc.api.scriptprocessor.tasks.TestTask
import com.bralatro.mcc.api.scriptprocessor.tasks.TestTaskListener
import com.bralatro.mcc.api.scriptprocessor.tasks.TimedDataChunk
import com.bralatro.mcc.api.scriptprocessor.tasks.dns.DnsTimeProvider
import com.bralatro.mcc.api.tools.BralatroNetworkTools
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.api.tools.SdCardTools
import com.bralatro.mcc.api.types.DataSnapshotProvider
import com.bralatro.timesyncapi.SyncedTime
import io.reactivex.rxjava3.schedulers.a
import java.net.URL
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * scheduled decides whether completion is reported at once or only after the current NR state has
 * been attached to the result.
 */
class UploadTestTask(
    val context: Context,
    test: BaseTest?,
    listener: TestTaskListener?,
    private val simIdentifier: SimIdentifier,
    private val scheduled: Boolean
) :
    TestTask(test, listener) {

    /**
     * Rebuilt by every sample and null until the first one, so progress and completion report
     * nothing before a sample exists.
     */
    private var uploadResult: UploadTestResult? = null
    /**
     * lateinit and filled in doTask; cancelTask and the sampler iterate it, and the first reads
     * sit inside catch blocks.
     */
    private lateinit var mUploadThreads: Array<UploadThread?>
    private var timeoutHandler: Handler? = null
    private var progressHandler: Handler? = null
    /**
     * Used both as the sampler's interval and as its initial delay, in ms; the default 250 is
     * overwritten in init from settings keyed by the getSimMccMnc value.
     */
    private var minSampleDuration: Long = 250
    /**
     * Sampling start plus minSampleDuration; every sample's elapsed time is measured from this
     * point.
     */
    private var sampleEndTime: Long = 0
    private var speedSampler: SpeedSampler? = null
    /**
     * Chunks with positive byte counts in arrival order; sortedSamples holds the same chunks in
     * ascending speed for the quartile averages.
     */
    private var unsortedSamples: ArrayList<TimedDataChunk>? = null
    private var sortedSamples: ArrayList<TimedDataChunk>? = null
    /**
     * Previous JSON sample; its size and elapsed values are the baseline for the next delta.
     */
    private var lastSample: JSONObject? = null
    /**
     * DNS lookup time in ms; stays -1 when no DNS server is known or the lookup throws.
     */
    private var dnsTime: Long = -1
    private var networkOperatorName: String? = null
    /**
     * Every sample as a JSON string, zero-byte ones included, handed to each result.
     */
    private var jsonSamples: ArrayList<String> = ArrayList()
    /**
     * CSV text built only in debug mode and written to a file by stopSpeedSampler.
     */
    private var report: String = ""

    init {
        val ops = BralatroTools.getSimMccMnc(context, simIdentifier)
        minSampleDuration =
            MccServiceSettings.getUploadMinimumSampleDuration(context, ops.toString())
    }

    override fun doTask() {
        val state = NetworkStateRepository.getInstance(context, simIdentifier)
        val primaryDns: String?
        val secondaryDns: String?
        val networkState: Boolean?

        val completable =
            state.telephonyMonitor()
                .awaitStateUpdate()
                .n(
                    state.telephonyMonitor()
                        .awaitInfoUpdate()
                )
        // Telephony updates are started through the main looper, while this thread goes on to wait
        // on the chain built above.
        val handler = Handler(Looper.getMainLooper())
        handler.post(
            {
                state.startTelephonyUpdates(null)
            }
        )
        try {
            // Any exception from this wait is ignored, and the network info read below is used as
            // it stands.
            completable.r(200, TimeUnit.MILLISECONDS).d()
        } catch (ignored: Exception) {
        }

        val url: String = (test as UploadTest).url
        // Only entry 0 of the network info supplies the DNS servers and availability.
        val info: NetworkInfo2 = state.telephonyMonitor()
            .getNetworkInfo(0)
        primaryDns = info.primaryDns
        secondaryDns = info.secondaryDns
        networkState = info.networkAvailable
        val shouldDisconnect = false
        // Updates are stopped without disconnecting once the snapshot has been read.
        state.stopTelephonyUpdates(shouldDisconnect)

        // networkAvailable may be null; only an explicit true runs the test, and anything else
        // reports error code 6.
        if (networkState == true) {
            // DNS is timed against the URL's host only when at least one DNS server is known.
            if (primaryDns != null || secondaryDns != null) {
                try {
                    val u = URL(url)
                    val d = DnsTimeProvider(context)
                    val (time, errorCode) = d.getDnsTime(u.host, primaryDns, secondaryDns)
                    // A positive code aborts before taskStarted, with a result carrying only the
                    // code and URL.
                    if (errorCode > 0) {
                        val result = UploadTestResult()
                        result.setErrorCode(errorCode)
                        result.setUrl(url)
                        listener.taskError(
                            this,
                            Exception(ERROR_CODES[errorCode]),
                            result
                        )
                        return
                    }
                    // Reached only on success; if the lookup throws, the catch leaves dnsTime at
                    // -1 and the test continues.
                    dnsTime = time
                } catch (ex: Exception) {
                }
            }
            // The timeout is armed right after taskStarted, so it covers worker start-up and the
            // whole sampling period.
            listener.taskStarted(this)
            timeoutHandler = Handler(Looper.getMainLooper())
            timeoutHandler?.postDelayed(timeoutRunnable, test.timeout.toLong())
            try {
                // One worker unless the test asks for several and the link is Wi-Fi, LTE or NR,
                // which gives four; a multi-thread test on any other mobile type still gets 1.
                var numThreads = 1
                if ((test as UploadTest).useMultipleThreads()) {
                    if (BralatroNetworkTools.isWifiConnected(context)) numThreads =
                        4 else when (BralatroNetworkTools.getMobileDataConnectionType(
                        context, simIdentifier
                    )) {
                        TelephonyManager.NETWORK_TYPE_LTE,
                        TelephonyManager.NETWORK_TYPE_NR -> numThreads = 4
                    }
                }
                // The array size fixes how many workers are summed, how many report columns appear
                // and whether the result is marked multithreaded.
                mUploadThreads = arrayOfNulls(numThreads)
                for (i in 0 until numThreads) {
                    // Each worker is given this task, its index, the sample duration and the SIM.
                    mUploadThreads[i] = UploadThread(
                        this@UploadTestTask,
                        i, minSampleDuration, simIdentifier
                    )
                    mUploadThreads[i]!!.start()
                }
                // Sampling starts only after every slot is filled, because each sample
                // dereferences all slots with !!.
                startSampling()
                // First progress report after 50 ms; updateProgress then re-posts itself every 200
                // ms.
                if (postProgressUpdates) {
                    progressHandler = Handler(Looper.getMainLooper())
                    progressHandler!!.postDelayed(progressRunnable, 50)
                }
            } catch (ex: Exception) {
                BralatroTools.logException(UploadTestTask::class.java.name, ex)
            }
        } else {
            // Network unavailable: the listener gets error code 6 and the URL, and no worker is
            // started.
            val result = UploadTestResult()
            result.setErrorCode(6)
            result.setUrl(url)
            listener.taskError(
                this,
                Exception(ERROR_CODES[6]),
                result
            )
        }
    }

    /**
     * The timeout and progress runnables are removed first so neither fires during teardown; then
     * workers are cancelled and the sampler is stopped.
     */
    override fun cancelTask() {
        killTimeout()
        cancelProgressUpdates()
        try {
            // Exceptions here are ignored, so the sampler below is stopped in every case.
            for (uploadThread in mUploadThreads) {
                uploadThread!!.cancel()
            }
        } catch (ignored: Exception) {
        }
        stopSpeedSampler()
    }

    /**
     * Held in fields so removeCallbacks can match the same instance that was posted.
     */
    private val progressRunnable = Runnable {
        updateProgress()
    }

    private val timeoutRunnable = Runnable {
        taskTimedOut()
    }

    private fun killTimeout() {
        try {
            timeoutHandler?.removeCallbacks(timeoutRunnable)
        } catch (ignored: Exception) {
        }
    }

    private fun cancelProgressUpdates() {
        try {
            progressHandler?.removeCallbacks(progressRunnable)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Resets all per-run sample state; any earlier sampler is stopped first so two samplers never
     * feed the same lists.
     */
    private fun startSampling() {
        jsonSamples = ArrayList()
        lastSample = null
        uploadResult = null
        unsortedSamples = ArrayList()
        sortedSamples = ArrayList()
        report = ""
        speedSampler?.stopSampling()
        // E.g. with minSampleDuration 250, sampleEndTime lies 250 ms after this call.
        sampleEndTime = SystemClock.elapsedRealtime() + minSampleDuration
        // Interval and initial delay are equal, so the first sample lands near sampleEndTime and
        // its elapsed time is zeroed.
        speedSampler = SpeedSampler(minSampleDuration, minSampleDuration)
        speedSampler?.start()
    }

    /**
     * Does nothing if the task is already cancelled; otherwise it reports code 4 with the
     * timed-out flag, URL and DNS time.
     */
    private fun taskTimedOut() {
        if (!isCancelled) {
            cancel()
            val url: String = (test as UploadTest).url
            val result = UploadTestResult()
            result.setTimedOut(true)
            result.setErrorCode(4)
            result.setUrl(url)
            result.setDnsTime(dnsTime)
            listener.taskTimedOut(this, result)
        }
    }

    /**
     * Returns "connected" when mobile data is connected, else "disconnected".
     */
    private fun getMobileDataState(): String {
        var mobileDataState = "disconnected"
        if (BralatroNetworkTools.isMobileDataConnected(context)) mobileDataState = "connected"
        return mobileDataState
    }

    /**
     * Synchronized with the worker callbacks; it reports the latest result when there is one and
     * re-posts itself every 200 ms until cancelled.
     */
    @Synchronized
    fun updateProgress() {
        try {
            if (!isCancelled) {
                uploadResult?.let {
                    listener.taskProgressUpdated(this, it)
                }
                progressHandler?.postDelayed(progressRunnable, 200)
            }
        } catch (ex: Exception) {
            BralatroTools.logException(UploadTestTask::class.java.name, ex)
        }
    }

    @Synchronized
    fun uploadThreadComplete(t: UploadThread) {
        try {
            if (!isCancelled) {
                cancel()
                BralatroTools.log(
                    UploadTestTask::class.java.name,
                    "Upload Thread " + t.threadNumber + " finished, ending upload test"
                )
                // Scheduled runs complete immediately with the last sample; others first add
                // Wi-Fi, operator and network state.
                if (scheduled) uploadResult?.let { listener.taskComplete(this, it) } else {
                    val wifiConnected = BralatroNetworkTools.isWifiConnected(context)
                    uploadResult?.wiFiConnected = wifiConnected
                    val state = NetworkStateRepository.getInstance(context, simIdentifier)
                    networkOperatorName = state.operatorInfo().operatorName
                    uploadResult?.networkOperatorName = networkOperatorName
                    // nrState and callState from entry 0 are fallback values, which a fresh NR
                    // update can overwrite.
                    val nrState = state.getNetworkInfo(0)
                    uploadResult?.nrState = nrState.nrState
                    uploadResult?.callState = nrState.callState
                    // Telephony updates are restarted on the main looper so that an NR state
                    // update can be produced.
                    val handler = Handler(Looper.getMainLooper())
                    handler.post(
                        {
                            state.startTelephonyUpdates(null)
                        }
                    )
                    // The success handler stores the reported NR state; the error handler keeps
                    // the fallback. Both stop telephony updates and complete.
                    try {
                        state.telephonyMonitor().nrStateUpdates().r(1, TimeUnit.SECONDS)
                            .h()
                            .d(a.b())
                            .b(
                                { data -> completeWithNetworkState(this, state, data as String) }
                            ) { error -> completeAfterError(state, this, error as Throwable) }
                    } catch (ex: Exception) {
                        // If subscribing throws, the task still completes, with the fallback
                        // values.
                        state.stopTelephonyUpdates(false)
                        uploadResult?.let { listener.taskComplete(this, it) }
                    }
                }
            }
        } catch (ex: Exception) {
            BralatroTools.logException(UploadTestTask::class.java.name, ex)
        }
    }

    @Synchronized
    fun uploadThreadError(t: UploadThread, e: Exception?, errorCode: Int) {
        try {
            if (!isCancelled) {
                cancel()
                val uploadTestResult = UploadTestResult()
                uploadTestResult.setErrorCode(errorCode)
                uploadTestResult.setUrl((test as UploadTest).url)
                BralatroTools.log(
                    UploadTestTask::class.java.name,
                    "Upload Thread " + t.threadNumber
                        .toString() + " finished with error, ending upload test"
                )
                uploadTestResult.setDnsTime(dnsTime)
                // With several workers all of them are cancelled, the reporting one included; a
                // single worker is left as is.
                if (mUploadThreads.size != 1) {
                    for (uploadThread in mUploadThreads) {
                        uploadThread!!.cancel()
                    }
                }
                listener.taskError(this, e, uploadTestResult)
            }
        } catch (ignored: Exception) {
        }
    }

    /*
     *   Samples the combined transfer of all upload threads.
     *   'Zero data' samples are not added to the sorted and unsorted sample lists.
     */
    fun takeAlternateSpeedSample() {
        try {
            // E.g. with minSampleDuration 250, a call 400 ms after sampling starts gives 150,
            // which is below 250 and becomes 0; at 600 ms it gives 350.
            var elapsed = SystemClock.elapsedRealtime() - sampleEndTime
            if (elapsed < minSampleDuration) elapsed = 0

            // Combine stats from all threads, e.g. sum transfer bytes for each thread
            var total: Long = 0
            // Ping is averaged only over workers reporting a positive value; e.g. pings 40, 0 and
            // 60 give 50.
            var pingAccumulation: Long = 0
            var pingCount = 0
            var technologyType = 0
            var technologyString = "Unknown"
            for (ut in mUploadThreads) {
                total += ut!!.transferSizeBytes
                if (ut.pingTime > 0) {
                    pingAccumulation += ut.pingTime
                    pingCount++
                }
                // The first worker with a nonzero type sets both type and string; the string stays
                // "Unknown" if that worker's string is null.
                if (technologyType == 0) {
                    technologyType = ut.technologyType
                    val givenString = ut.technologyTypeString
                    if (givenString != null) technologyString = givenString
                }
            }

            // Bytes and time since the previous sample
            val delta: Long
            val sampleBytes: Long
            // After the first sample, delta and sampleBytes are the changes since the previous
            // sample.
            if (lastSample != null) {
                val lastSize = lastSample!!.getLong("size")
                delta = elapsed - lastSample!!.getLong("elapsed")
                sampleBytes = total - lastSize
            } else {
                // The first sample has no baseline, so its byte count is 0 and it never reaches
                // the sorted lists.
                sampleBytes = 0
                delta = elapsed
            }

            // Calculate rates (bytes/s)
            val chunkSpeed = when {
                // Bytes per second from bytes over ms; e.g. 50,000 bytes in 250 ms gives 200,000.
                sampleBytes > 0 && delta > 0 -> 1000 * sampleBytes / delta
                else -> 0L
            }
            val avgSpeed = when {
                // Average over the whole run; e.g. 1,000,000 bytes over 5,000 ms gives 200,000.
                total > 0 && elapsed > 0 -> 1000 * total / elapsed
                else -> 0L
            }

            // If we're in debug mode, collect some hard data to analyse later
            if (MccServiceSettings.DEBUG_MODE_ENABLED) {
                // One CSV row: elapsed, each worker's total, the overall total, delta, sample
                // bytes and chunk rate.
                var line = "" + elapsed
                for (ut in mUploadThreads) line += "," + ut!!.transferSizeBytes
                line += "," + total + "," + delta + "," + sampleBytes + "," + chunkSpeed + "\n"
                // The header is written only while the report is empty, so once per run.
                if (report.isEmpty()) {
                    var header = "Total Elapsed"
                    for (i in mUploadThreads.indices) header += ",Thread $i UL"
                    header += """,Total UL,Sample Elapsed,Sample UL,Sample Rate
"""
                    report += header
                }
                report += line
            }

            // Record the sample
            val jo = DataSnapshotProvider.getInstance(context)
                .getServicePoint(simIdentifier)
            // The service-point snapshot is extended with elapsed ms, cumulative bytes, the chunk
            // rate and the mobile data state.
            jo.put("elapsed", elapsed)
            jo.put("size", total)
            jo.put("rate", chunkSpeed)
            jo.put("mobile_data_state", getMobileDataState())
            // Becomes the baseline even for zero-byte samples, so the next delta is always
            // measured from this call.
            lastSample = jo
            jsonSamples.add(jo.toString())

            // Log sorted and unsorted values for analysis later
            val dataChunk = TimedDataChunk(elapsed, delta, sampleBytes, null)
            // Samples with zero or negative byte counts are left out of both chunk lists.
            if (sampleBytes > 0) {
                unsortedSamples!!.add(dataChunk)
                val currentSorted = sortedSamples!!
                // Sorted array of samples in ascending order of speed
                var inserted = false
                var j = 0
                val m = currentSorted.size
                // Inserts before the first entry whose speed is equal or higher; e.g. speeds [100,
                // 200, 300] plus 200 give [100, 200(new), 200, 300].
                while (j < m) {
                    val sample = currentSorted[j]
                    if (sample.speed >= dataChunk.speed) {
                        currentSorted.add(j, dataChunk)
                        inserted = true
                        break
                    }
                    j++
                }
                if (!inserted) currentSorted.add(dataChunk)
            }

            val targetSpeed: Long
            val minimumSpeed: Long
            var maximumSpeed = avgSpeed

            val size = sortedSamples!!.size
            // With fewer than 8 sorted samples, minimum, target and maximum all equal the
            // whole-run average.
            if (size >= 8) {
                var totalFromStart: Long = 0
                var totalFromMiddle: Long = 0
                var totalFromEnd: Long = 0
                // E.g. size 12: quarter 3 and split 6; minimum averages indices 0–5, target 3–8,
                // maximum 4–9. For size 8: 0–3, 2–5 and 3–6.
                val quarter = size / 4
                val split = quarter * 2
                for (s in 0 until split) {
                    totalFromStart += sortedSamples!![s].speed
                    totalFromMiddle += sortedSamples!![s + quarter].speed
                    totalFromEnd += sortedSamples!![s + quarter + quarter / 2].speed
                }
                val denominator = split.toDouble()
                minimumSpeed = (totalFromStart / denominator).toLong()
                targetSpeed = (totalFromMiddle / denominator).toLong()
                maximumSpeed = (totalFromEnd / denominator).toLong()
            } else {
                targetSpeed = maximumSpeed
                minimumSpeed = targetSpeed
            }

            // A new object is built each time and assigned at once, then filled in field by field.
            val uploadTestResult = UploadTestResult()
            uploadResult = uploadTestResult
            uploadTestResult.networkOperatorName = networkOperatorName
            uploadTestResult.setDuration(elapsed)
            uploadTestResult.setSize(total)
            uploadTestResult.setAvgSpeed(targetSpeed)
            uploadTestResult.setMaxSpeed(maximumSpeed)
            uploadTestResult.setMinSpeed(minimumSpeed)
            uploadTestResult.dnsTime = dnsTime
            uploadTestResult.url = (test as UploadTest).url
            uploadTestResult.technologyType = technologyType
            uploadTestResult.technology = technologyString
            uploadTestResult.mobileDataState = getMobileDataState()
            uploadTestResult.jsonSpeedSamples = jsonSamples

            // Marked multithreaded only when more than one worker ran.
            if (mUploadThreads.size > 1) uploadTestResult.isMultithreaded = true
            // Left unset when no worker reported a positive ping.
            if (pingCount > 0) uploadTestResult.setPingTime(pingAccumulation / pingCount)
        } catch (e: Exception) {
            BralatroTools.logException(UploadTestTask::class.java.name, e)
        }
    }

    /**
     * Stops sampling; in debug mode it also writes the per-sample log and the CSV report.
     */
    fun stopSpeedSampler() {
        speedSampler?.stopSampling()
        try {
            if (MccServiceSettings.DEBUG_MODE_ENABLED) {
                try {
                    // Log the results of speed sampling if we are in debug mode

                    for (s in jsonSamples) {
                        // Rate is bytes/s, converted to kbps; e.g. 200,000 gives 1,600.
                        val obj = JSONObject(s)
                        BralatroTools.logInfo(
                            UploadTestTask::class.java.name,
                            "Sample: " + obj.getLong("elapsed") + " ms   " + obj.getLong("size") + " bytes   " + obj.getLong(
                                "rate"
                            ) * 8 / 1000 + " kbps"
                        )
                    }

                    if (unsortedSamples != null) {
                        report += "\n"
                        report += "Unsorted Samples" // Note that the raw data is unsorted
                        report += " (zero byte samples removed)"
                        report += "\n"
                        report += "Sample Bytes, Sample Elapsed, Sample Rate\n"
                        for (dataChunk in unsortedSamples!!) {
                            report += """
                                ${dataChunk.bytes},${dataChunk.duration},${dataChunk.speed}
                                
                                """.trimIndent()
                        }
                    }

                    if (sortedSamples != null) {
                        report += "\n"
                        report += "Sorted Samples"
                        report += " (zero byte samples removed)"
                        report += "\n"
                        report += "Sample Bytes, Sample Elapsed, Sample Rate\n"
                        var i = 0
                        // Markers are written at index q and at index 3q; e.g. 8 samples put them
                        // before the 3rd and the 7th rows.
                        val q = sortedSamples!!.size / 4
                        for (dataChunk in sortedSamples!!) {
                            if (i == q) report += "AVG START\n"
                            if (i == q * 2 + q) report += "AVG END\n"
                            report += """
                                ${dataChunk.bytes},${dataChunk.duration},${dataChunk.speed}
                                
                                """.trimIndent()
                            i++
                        }
                    }
                    report += "\n\n"

                    // Reads the last sample's result.
                    val ur = uploadResult!!

                    report += """
                        Total Upload,${ur.size}
                        
                        """.trimIndent()
                    report += """
                        Total Elapsed,${ur.duration}
                        
                        """.trimIndent()
                    report += """
                        Speed Avg, ${ur.avgSpeed}
                        
                        """.trimIndent()
                    report += """
                        Speed Max, ${ur.maxSpeed}
                        
                        """.trimIndent()
                    if (ur.duration > 0) {
                        // Plain size over duration, beside the quartile figure; e.g. 1,000,000
                        // bytes over 4,000 ms gives 250,000.
                        val avgSpeed = ur.size * 1000 / ur.duration
                        report += """
                            Speed (UL/Time),${avgSpeed}
                            
                            
                            """.trimIndent()
                    }
                    report += """
                        Wi-Fi Connected, ${BralatroNetworkTools.isWifiConnected(context)}
                        
                        """.trimIndent()
                    report += """
                        Technology,${ur.technology}
                        
                        """.trimIndent()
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
                        Time,${
                        BralatroTools.utcToPrettyTimestamp(
                            SyncedTime.currentUtcMillis()
                        )
                    }
                        
                        """.trimIndent()
                    report += """
                        IMSI,${BralatroTools.getImsi(context, simIdentifier)}
                        
                        """.trimIndent()
                    report += """
                        IMEI,${BralatroTools.getImei(context, simIdentifier)}
                        
                        """.trimIndent()
                    report += """
                        URL,${ur.url}
                        
                        
                        """.trimIndent()
                    report += "App Version," + BralatroTools.getAppName(context, "MCC-API") + " " + BralatroTools.getHostingAppVersionName(
                        context
                    ) + " (" + BralatroTools.getHostingAppVersionCode(context) + ")\n"
                    report += "API Version,4.6.2(2022050)\n"
                    // The synced UTC milliseconds in the file name give each run its own file.
                    val filename =
                        "speed_test_upload_data_" + SyncedTime.currentUtcMillis() + ".csv"
                    val buff: ByteArray = report.toByteArray(Charsets.UTF_8)
                    // The saved file is then registered with the context.
                    val file = SdCardTools.savesBytesToFile("aptus", filename, buff)
                    SdCardTools.registerFile(context, file)
                } catch (ex: Exception) {
                }
            }
        } catch (ex: Exception) {
            BralatroTools.logException(UploadTestTask::class.java.name, ex)
        }
    }

    /**
     * Inner class, so it reaches the task's context, SIM and sampling method directly.
     */
    inner class SpeedSampler(var sample_interval: Long, var initial_delay: Long) : Thread() {
        /**
         * Reset at the start of run and set by stopSampling; the loop checks it before each
         * sample.
         */
        private var stopRequested = false
        private val networkState = NetworkStateRepository.getInstance(context, simIdentifier)

        private fun startNetworkUpdates() {
            networkState.startConnectivityUpdates(null)
            networkState.startTelephonyUpdates(null)
        }

        private fun restartNetworkUpdates(restartTelephony: Boolean, restartConnectivity: Boolean) {
            if (restartTelephony) startTelephonyUpdates()
            if (restartConnectivity) startConnectivityUpdates()
        }

        /**
         * Updates stop without disconnecting; interrupt() wakes a sleeping loop, and the resulting
         * exception ends run through its outer catch.
         */
        fun stopSampling() {
            stopRequested = true
            val shouldDisconnect = false
            networkState.stopConnectivityUpdates(shouldDisconnect)
            networkState.stopTelephonyUpdates(shouldDisconnect)
            interrupt()
        }

        private fun startTelephonyUpdates() {
            networkState.startTelephonyUpdates(null)
        }

        private fun startConnectivityUpdates() {
            networkState.startConnectivityUpdates(null)
        }

        /**
         * Refreshes SIM info, then starts connectivity and telephony updates on the main looper
         * before the first sample.
         */
        override fun run() {
            try {
                stopRequested = false
                SimCard.refresh(context)
                val handler = Handler(Looper.getMainLooper())
                handler.post { startNetworkUpdates() }
                // An interval of 10 ms or less stops at once: the initial delay still runs, but no
                // sample is taken.
                if (sample_interval <= 10) {
                    stopSampling()
                }
                if (initial_delay > 0) {
                    try {
                        sleep(initial_delay)
                    } catch (ignored: Exception) {
                    }
                }
                while (!stopRequested) {
                    // Monitors found inactive are restarted on the main looper before each sample.
                    val restartTelephony = !networkState.telephonyMonitor().isActive()
                    val restartConnectivity = !networkState.connectivityMonitor().isActive()
                    if (restartTelephony || restartConnectivity) {
                        handler.post { restartNetworkUpdates(restartTelephony, restartConnectivity) }
                    }
                    // One sample, then a pause of one interval; samples are therefore spaced by
                    // the interval plus the sampling time.
                    takeAlternateSpeedSample()
                    sleep(sample_interval)
                }
            } catch (ignored: Exception) {
            }
        }
    }

    companion object {
        /**
         * Stores the NR state from the update, stops telephony updates and then completes with the
         * last sample, if there is one.
         */
        fun completeWithNetworkState(
            task: UploadTestTask,
            state: NetworkStateRepository,
            networkState: String?
        ) {
            task.uploadResult?.nrState = networkState

            state.stopTelephonyUpdates(false)
            task.uploadResult?.let { task.listener.taskComplete(task, it) }
        }

        /**
         * Keeps the fallback NR state and still completes, so an error on the update stream does
         * not lose the result.
         */
        fun completeAfterError(
            state: NetworkStateRepository,
            task: UploadTestTask,
            error: Throwable?
        ) {
            state.stopTelephonyUpdates(false)
            task.uploadResult?.let { task.listener.taskComplete(task, it) }
        }

    }
}
