/*
 * Runs one timed HTTP download test on its own thread and reports the result to
 * `testTask.downloadThreadCompleted`. It first refreshes the network state and checks that data is
 * connected, then times a DNS lookup of the URL host. It then streams the response body through
 * OkHttp and records the elapsed time at which the running byte count first passes each size
 * milestone. A result is reported from `run` when the stream ends, the size cap is passed or an
 * exception occurs, or from `completeOnTimeout` when a scheduled task fires after
 * `downloadDuration`. Both paths coordinate through the `isCancelled` flag that `cancel` sets. The
 * connect timestamps are file-level variables: the event listener writes them, and `run` reads
 * them after the call to derive `downloadSetupTime`.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.dataexperience

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.bralatro.datacollectorlib.NetworkStateRepository
import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.mcc.api.scriptprocessor.tasks.dns.DnsTimeProvider
import com.bralatro.mcc.api.tools.BralatroTools
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request

class DataExperienceDownloadThread(private val context: Context, private val url: String, private val downloadDuration: Long, downloadMaxSize: Long, private val testTask: DataExperienceTestTask, private val simIdentifier: SimIdentifier) : Thread() {
    private val logTag = DataExperienceDownloadThread::class.java.simpleName
    private val downloadMaxSize: Long = downloadMaxSize
    /**
     * Set only by `cancel`. The read loop, the timeout task and the end of `run` all check it to
     * decide whether to keep reading or to report.
     */
    private var isCancelled: Boolean = false

    /**
     * -1 means "not measured or not reached", and such values go into the result unchanged. Each
     * milestone is the number of milliseconds after `startTimeMillis`.
     */
    private var downloadSetupTime: Long = -1
    private var startTimeMillis: Long = -1
    private var download50KbTime: Long = -1
    private var download100KbTime: Long = -1
    private var download250KbTime: Long = -1
    private var download500KbTime: Long = -1
    private var download1MbTime: Long = -1
    private var download2MbTime: Long = -1
    private var download4MbTime: Long = -1
    private var download8MbTime: Long = -1
    private var download16MbTime: Long = -1
    private var downloadDnsTime: Long = -1

    /**
     * Writes the file-level `connectStartTime` and `connectEndTime`, so every instance and call
     * shares the same two timestamps.
     */
    class HttpEventListenerFactory : EventListener() {

        override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
            super.connectStart(call, inetSocketAddress, proxy)
            connectStartTime = SystemClock.elapsedRealtime()
            BralatroTools.log("DataExperienceDownloadThread", "connectStartTime : $connectStartTime")
        }

        override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
            super.connectEnd(call, inetSocketAddress, proxy, protocol)
            connectEndTime = SystemClock.elapsedRealtime()
            BralatroTools.log("DataExperienceDownloadThread", "connectEndTime: $connectEndTime")
        }

        companion object {
            /**
             * An `EventListener.Factory` that hands each call a new listener.
             */
            val FACTORY = Factory {
                HttpEventListenerFactory()
            }
        }

    }

    private lateinit var httpClient: OkHttpClient
    private lateinit var call: Call

    /**
     * Only the exact milestone sizes pass through, and any other value becomes 2097152. For
     * example, 300000 becomes 2097152, while 1048576 is kept.
     */
    private fun sanitizeMaxSize(maxSize: Long): Long {
        return when(maxSize) {
            51200L, 102400L, 256000L, 512000L, 1048576L, 2097152L, 4194304L, 8388608L, 16777216L -> maxSize
            else -> 2097152L //default to 2MB
        }
    }

    /**
     * A single-thread scheduler used only for the duration timeout; `cancel` shuts it down.
     */
    private val scheduler: ScheduledExecutorService = Executors.newScheduledThreadPool(1)
    /**
     * The flag makes repeated calls no-ops. `call` is lateinit, so `call.cancel()` is wrapped: it
     * throws if the request has not been created yet. The scheduler gets up to 500 ms to finish
     * before it is forced down.
     */
    fun cancel() {
        if (!isCancelled) {
            isCancelled = true
            try {
                call.cancel()
            } catch (_: Exception) {
            }
            scheduler.shutdown()
            try {
                if (!scheduler.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                    scheduler.shutdownNow()
                }
            } catch (e: InterruptedException) {
                scheduler.shutdownNow()
            }
        }
    }

    /**
     * Runs on the scheduler thread once `downloadDuration` has elapsed and reports whatever
     * milestones were reached so far. Cancelling the call stops the read loop in `run`, and `run`
     * then returns at its `isCancelled` check instead of reporting again.
     */
    private fun completeOnTimeout() {
        if (!isCancelled) {
            cancel()
            BralatroTools.log(logTag, "Download Thread duration expired")
            val testResult = DataExperienceTestResult()
            testResult.downloadSetupTime = downloadSetupTime
            testResult.download50KbTime = download50KbTime
            testResult.download100KbTime = download100KbTime
            testResult.download250KbTime = download250KbTime
            testResult.download500KbTime = download500KbTime
            testResult.download1MbTime = download1MbTime
            testResult.download2MbTime = download2MbTime
            testResult.download4MbTime = download4MbTime
            testResult.download8MbTime = download8MbTime
            testResult.download16MbTime = download16MbTime
            testResult.downloadDnsTime = downloadDnsTime
            testTask.downloadThreadCompleted(testResult)
        }
    }

    /**
     * `when` takes only the first matching branch, so each call records at most one milestone. A
     * read adds at most 1024 bytes, far less than the gap between thresholds, so no threshold is
     * skipped. For example, with a start at 1000 ms and the total reaching 51200 bytes at 1400 ms,
     * `download50KbTime` becomes 400.
     */
    private fun recordMilestone(transferSizeBytes: Long) {
        when {
            transferSizeBytes >= 51200L && download50KbTime == -1L -> download50KbTime = SystemClock.elapsedRealtime() - startTimeMillis

            transferSizeBytes >= 102400L && download100KbTime == -1L -> download100KbTime = SystemClock.elapsedRealtime() - startTimeMillis

            transferSizeBytes >= 256000L && download250KbTime == -1L -> download250KbTime = SystemClock.elapsedRealtime() - startTimeMillis

            transferSizeBytes >= 512000L && download500KbTime == -1L -> download500KbTime = SystemClock.elapsedRealtime() - startTimeMillis

            transferSizeBytes >= 1048576L && download1MbTime == -1L -> download1MbTime = SystemClock.elapsedRealtime() - startTimeMillis

            transferSizeBytes >= 2097152L && download2MbTime == -1L -> download2MbTime = SystemClock.elapsedRealtime() - startTimeMillis

            transferSizeBytes >= 4194304L && download4MbTime == -1L -> download4MbTime = SystemClock.elapsedRealtime() - startTimeMillis

            transferSizeBytes >= 8388608L && download8MbTime == -1L -> download8MbTime = SystemClock.elapsedRealtime() - startTimeMillis

            transferSizeBytes >= 16777216L && download16MbTime == -1L -> download16MbTime = SystemClock.elapsedRealtime() - startTimeMillis
        }
    }

    override fun run() {
        super.run()

        // Monitoring starts on the main looper, and the refresh is awaited for at most 200 ms.
        // Failures are ignored, so the network info read next may be older than this test.
        val ns = NetworkStateRepository.getInstance(context, simIdentifier)
        Handler(Looper.getMainLooper()).post { ns.startMonitoring() }
        val refresh = ns.getDataSource().refreshNetworkState().n(ns.getDataSource().refreshDataConnection())
        try {
            refresh.r(200, TimeUnit.MILLISECONDS).d()
        } catch (_: Exception) { }

        var networkInfo2 = ns.getDataSource().getNetworkInfo(0)

        ns.stopMonitoring(false)

        var errorCode = 0

        // `!= true` also treats a null answer as disconnected. In that case only error code 6 is
        // reported, and nothing else is measured.
        if(networkInfo2.isDataConnected() != true){

            val testResult = DataExperienceTestResult()
            testResult.downloadErrorCode = 6
            testTask.downloadThreadCompleted(testResult)

        } else {

            // Shadows the `url` string property; its host is used for both the DNS timing and the
            // request.
            val url = URL(url)

            // perform DNS lookup on download URL
            try {
                // DNS is timed only if at least one DNS server is known; otherwise
                // `downloadDnsTime` stays -1. A positive error code ends the test with only that
                // code. Exceptions are ignored, and the download still runs.
                if (networkInfo2.getPrimaryDns() != null || networkInfo2.getSecondaryDns() != null) {

                    val dnsTimeProvider = DnsTimeProvider(context)
                    val dnsTimeObj = dnsTimeProvider.getDnsTime(url.host, networkInfo2.getPrimaryDns(), networkInfo2.getSecondaryDns())

                    if (dnsTimeObj.errorCode > 0) {
                        val testResult = DataExperienceTestResult()
                        testResult.downloadErrorCode = dnsTimeObj.errorCode
                        testTask.downloadThreadCompleted(testResult)
                        return
                    }

                    downloadDnsTime = dnsTimeObj.time

                }
            } catch (_: Exception) { }

            BralatroTools.log(logTag, "DataExperienceDownloadThread started")
            var exceptionOccurred = false

            try {

                // 1 KiB read buffer, which caps how far `totalDataSize` can advance per read.
                val bytes = ByteArray(1024)
                var totalDataSize: Long = 0
                val maxSizeToDownload = sanitizeMaxSize(downloadMaxSize)

                val request = Request.Builder()
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .url(url)
                        .build()

                // A new client is built for each run. Connect and read stalls longer than 5 s
                // surface as `SocketTimeoutException`.
                httpClient = OkHttpClient.Builder()
                        .eventListenerFactory(HttpEventListenerFactory.FACTORY)
                        .connectTimeout(5000, TimeUnit.MILLISECONDS)
                        .readTimeout(5000, TimeUnit.MILLISECONDS)
                        .build()

                call = httpClient.newCall(request)
                // Blocks until the headers arrive. `use` closes the response on every exit from
                // the block, including the thrown `FileNotFoundException`.
                FirebasePerfOkHttpClient.execute(call).use { response ->
                    if (connectStartTime != -1L && connectEndTime != 1L) {
                        // Setup time is the connect duration that the listener recorded during
                        // `execute`.
                        downloadSetupTime = connectEndTime - connectStartTime
                    }
                    // Fall back to the plain accessor where the deprecated one is missing at runtime
                    @Suppress("DEPRECATION_ERROR")
                    val stream: InputStream? = try {
                        response.body()?.byteStream()
                    } catch (_: Throwable) {
                        response.body?.byteStream()
                    }
                    if (stream != null) {
                        // The timer starts only once a body exists, so `downloadDuration` bounds
                        // the body transfer, not the DNS lookup or connect time.
                        scheduler.schedule({ completeOnTimeout() }, downloadDuration, TimeUnit.MILLISECONDS)
                        //Start downloading
                        startTimeMillis = SystemClock.elapsedRealtime()
                        var len: Int

                        // Because the check is `<=`, reading continues until the total exceeds the
                        // cap. With a cap of 2097152, a total of exactly 2097152 still allows one
                        // more read. EOF (-1) also ends the loop.
                        while (!isCancelled && totalDataSize <= maxSizeToDownload) {
                            len = stream.read(bytes)
                            if (len == -1) {
                                break
                            }
                            totalDataSize += len
                            recordMilestone(totalDataSize)
                        }
                    }
                    // The HTTP status is checked only after the body has been read. A non-success
                    // status is thrown here and mapped to error code 1 below.
                    if (!response.isSuccessful) {
                        throw FileNotFoundException()
                    }
                }

            }

            catch (e: SocketTimeoutException) {
                // Checking if the exception is thrown because of timeout
                errorCode = if (e.message?.contains("timeout") == true) {
                    // These catch blocks must stay in this order: `SocketTimeoutException` and
                    // `FileNotFoundException` are subclasses of `IOException` and would otherwise
                    // be caught by the broader block. A message containing "timeout" gives 2; any
                    // other socket timeout gives 4.
                    2
                } else {
                    4
                }
                BralatroTools.logError(logTag,"$errorCode - $e")
                exceptionOccurred = true
            }
            catch (e: FileNotFoundException) {
                errorCode = 1
                BralatroTools.logError(logTag, "$errorCode - $e")
                exceptionOccurred = true
            }
            catch (e: IOException) {
                errorCode = 2
                BralatroTools.log(logTag, "\$2 - $e");
                exceptionOccurred = true
            }
            catch (e: Exception) {
                errorCode = 3
                BralatroTools.log(logTag, "$errorCode - $e");
                exceptionOccurred = true
            }

            // Manually cancelled download threads report nothing here
            if (isCancelled) {
                return
            }

            // Stops the scheduler so that the timeout task cannot report a second result after
            // this one.
            cancel()

            // On failure only the error code is set, and every timing keeps the default from
            // `DataExperienceTestResult`.
            var testResult = DataExperienceTestResult()
            if (exceptionOccurred) {
                testResult.downloadErrorCode = errorCode
            } else {
                testResult = DataExperienceTestResult()
                testResult.downloadSetupTime = downloadSetupTime
                testResult.download50KbTime = download50KbTime
                testResult.download100KbTime = download100KbTime
                testResult.download250KbTime = download250KbTime
                testResult.download500KbTime = download500KbTime
                testResult.download1MbTime = download1MbTime
                testResult.download2MbTime = download2MbTime
                testResult.download4MbTime = download4MbTime
                testResult.download8MbTime = download8MbTime
                testResult.download16MbTime = download16MbTime
                testResult.downloadDnsTime = downloadDnsTime
            }

            testTask.downloadThreadCompleted(testResult)

        }

    }

}

private var connectStartTime = -1L
private var connectEndTime = 1L
