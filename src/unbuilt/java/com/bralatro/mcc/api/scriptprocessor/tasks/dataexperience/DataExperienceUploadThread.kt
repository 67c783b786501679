/*
 * Runs one timed upload test on its own thread and reports a DataExperienceTestResult to
 * dataExperienceTestTask. run() refreshes the network state and stops with code 6 when the network
 * is not connected. It may time a DNS lookup, then POSTs random data through an OkHttp client
 * whose sockets come from RestrictedSocketFactory. While the body is written,
 * recordTransferMilestone stores elapsed times at fixed sizes from 50 KB to 4 MB and enlarges the
 * send buffer. The upload ends when the size cap is passed, when the scheduled timeout fires, or
 * on an error; the cancelled flag set by cancel() stops the error paths from reporting once the
 * timeout has.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.dataexperience

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.bralatro.datacollectorlib.NetworkStateRepository
import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.datacollectorlib.model.NetworkInfo2
import com.bralatro.mcc.api.scriptprocessor.tasks.dns.DnsTimeProvider
import com.bralatro.mcc.api.tools.BralatroTools
import java.io.FileNotFoundException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.Random
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink

class DataExperienceUploadThread(
    private var context: Context,
    private val url: String,
    private val uploadDuration: Long,
    private val uploadMaxSize: Long,
    private var dataExperienceTestTask: DataExperienceTestTask,
    private val simIdentifier: SimIdentifier
) : Thread() {

    private val logTag = DataExperienceUploadThread::class.java.simpleName

    private var mediaType: MediaType? = null

    private lateinit var client: OkHttpClient
    private lateinit var call: Call

    private var cancelled = false

    private val scheduler: ScheduledExecutorService

    /**
     * -1 marks a milestone not yet reached, and it is reported as -1 for any size the upload never
     * got to.
     */
    private var startTimeMs: Long = -1
    private var time50KbMs: Long = -1
    private var time250KbMs: Long = -1
    private var time500KbMs: Long = -1
    private var time1MbMs: Long = -1
    private var time2MbMs: Long = -1
    private var time4MbMs: Long = -1
    private var dnsTimeMs: Long = -1

    /**
     * New sockets start with a 51200-byte send buffer; initialBufferSize is the platform default
     * read by the factory, or 0 if that read failed.
     */
    private val socketFactory: RestrictedSocketFactory = RestrictedSocketFactory(51200)
    private val initialBufferSize: Int = socketFactory.currentBufferSize

    init {
        this.scheduler = Executors.newScheduledThreadPool(1)
    }

    override fun run() {
        super.run()

        val networkStateRepository = NetworkStateRepository.getInstance(context, simIdentifier)

        val mainLooper = Looper.getMainLooper()
        // Listening starts on the main thread, and stopListening below ends it once the network
        // info has been read.
        Handler(mainLooper).post {
            refreshNetworkState(
                networkStateRepository
            )
        }

        val activeNetwork: NetworkInfo2
        val vpnDetectionCompletable = networkStateRepository.getNetworkDataSource().detectVpn()
            .n(networkStateRepository.getNetworkDataSource().refreshNetworks())
        // Any exception from this 200 ms wait is swallowed, so the network info is read whether or
        // not the refresh finished.
        try {
            vpnDetectionCompletable.r(
                200L,
                TimeUnit.MILLISECONDS
            ).d()
        } catch (e: Exception) {
            //ignore
        }

        activeNetwork = networkStateRepository.getNetworkDataSource().getNetworkInfo(0)
        networkStateRepository.stopListening()

        // quit unless the network reports connectivity
        if (activeNetwork.isConnected() != true) {
            val testResult = DataExperienceTestResult()
            testResult.uploadErrorCode = 6
            dataExperienceTestTask.uploadThreadCompleted(testResult)
        } else {
            // perform a dns lookup if necessary
            try {
                // The lookup runs only when the network lists a DNS server. A positive error code
                // ends the test with that code. Any exception here, such as a malformed URL, is
                // ignored and leaves dnsTimeMs at -1.
                if (activeNetwork.getDns1() != null || activeNetwork.getDns2() != null) {
                    val dnsTimeProvider = DnsTimeProvider(context)
                    val host = URL(url).host
                    val dnsResult =
                        dnsTimeProvider.getDnsTime(host, activeNetwork.getDns1(), activeNetwork.getDns2())
                    if (dnsResult.errorCode > 0) {
                        val testResult = DataExperienceTestResult()
                        testResult.uploadErrorCode = dnsResult.errorCode
                        dataExperienceTestTask.uploadThreadCompleted(testResult)
                        return
                    } else {
                        dnsTimeMs = dnsResult.time
                    }
                }
            } catch (e: Exception) {
                // ignore
            }

            BralatroTools.log(logTag, "DataExperienceUploadThread started")

            var errorCode = 2
            var err = false

            var ul: Long = 0
            try {
                var data = ByteArray(51200)
                // Chunks are 51200 bytes unless the default send buffer is known and smaller, in
                // which case they are 1024 bytes.
                if (initialBufferSize != 0 && initialBufferSize < data.size) {
                    data = ByteArray(1024)
                }
                val maxValidUploadSize = validateUploadSize(uploadMaxSize)

                val body = object : RequestBody() {
                    override fun contentType(): MediaType? {
                        return mediaType
                    }

                    // The timeout timer and startTimeMs both begin here, when the body starts to
                    // be written, so connecting is not counted in the milestone times.
                    override fun writeTo(sink: BufferedSink) {
                        BralatroTools.log(
                            logTag,
                            "DataExperience Upload Thread connection obtained"
                        )

                        applyBufferSize(51200)

                        val rnd = Random()
                        rnd.nextBytes(data)
                        scheduler.schedule(
                            { onUploadTimeout() },
                            uploadDuration,
                            TimeUnit.MILLISECONDS
                        )
                        startTimeMs = SystemClock.elapsedRealtime()

                        // Writes until ul passes the cap or cancel() runs. With 51200-byte chunks
                        // and a 512000 cap, it writes 11 chunks and ends at 563200 bytes.
                        while (!cancelled && ul <= maxValidUploadSize) {
                            sink.write(data)
                            sink.flush()
                            ul += data.size.toLong()
                            recordTransferMilestone(ul)
                        }
                    }
                }
                val request: Request = Request.Builder()
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .url(url)
                    .post(body)
                    .build()

                client = OkHttpClient.Builder()
                    .connectTimeout(5000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(5000L, TimeUnit.MILLISECONDS)
                    .socketFactory(socketFactory)
                    .build()

                call = client.newCall(request)
                // Blocks until the body is written and a response arrives, or until a timeout or
                // cancel() ends the call with an exception.
                val response: Response = FirebasePerfOkHttpClient.execute(call)
                response.use {
                    // A non-success status becomes a FileNotFoundException, so it is caught below
                    // as code 1; use closes the response either way.
                    if (!response.isSuccessful) throw FileNotFoundException()
                }
                BralatroTools.log(
                    logTag, "Finished the DataExperience Upload Thread in " +
                            (SystemClock.elapsedRealtime() - startTimeMs) + " ms and uploaded " + ul + " bytes"
                )
            } catch (e: SocketTimeoutException) {
                // SocketTimeoutException and FileNotFoundException are IOException subclasses, so
                // these catches must stay above the IOException one, which keeps the initial code
                // 2. A timeout whose message contains "timeout" gives 2, and any other gives 4.
                // Every catch skips reporting once cancelled is set.
                if (!cancelled) {
                    errorCode = if (e.message?.contains("timeout") == true) {
                        2
                    } else {
                        4
                    }
                    BralatroTools.logError(logTag, e.toString())
                    err = true
                }
            } catch (e: FileNotFoundException) {
                if (!cancelled) {
                    BralatroTools.logError(logTag, e.toString())
                    errorCode = 1
                    err = true
                }
            } catch (e: IOException) {
                if (!cancelled) {
                    BralatroTools.logError(logTag, e.toString())
                    err = true
                }
            } catch (e: Exception) {
                if (!cancelled) {
                    BralatroTools.logError(logTag, e.toString())
                    errorCode = 3
                    err = true
                }
            }

            // Calling cancel() here stops the pending timeout, so onUploadTimeout cannot report a
            // second result. On success every milestone is reported, with -1 for sizes not
            // reached.
            if (!cancelled) {
                cancel()
                val testResult = DataExperienceTestResult()
                if (err) {
                    testResult.uploadErrorCode = errorCode
                } else {
                    testResult.upload50KbTime = time50KbMs
                    testResult.upload250KbTime = time250KbMs
                    testResult.upload500KbTime = time500KbMs
                    testResult.upload1MbTime = time1MbMs
                    testResult.upload2MbTime = time2MbMs
                    testResult.upload4MbTime = time4MbMs
                    testResult.uploadDnsTime = dnsTimeMs
                }
                dataExperienceTestTask.uploadThreadCompleted(testResult)
            }
        }
    }

    /**
     * Only the six milestone sizes are accepted as a cap; any other value, such as 300000, becomes
     * 512000.
     */
    private fun validateUploadSize(maxUploadSize: Long): Long {
        return if (maxUploadSize == 51200L || maxUploadSize == 256000L || maxUploadSize == 512000L
            || maxUploadSize == 1048576L || maxUploadSize == 2097152L || maxUploadSize == 4194304L
        ) {
            maxUploadSize.toLong()
        } else 512000L
    }

    /**
     * Runs on the scheduler thread after uploadDuration. It cancels first, so the failure that the
     * cancelled call raises in run() is not reported. It then reports the milestones reached so
     * far as a normal result.
     */
    private fun onUploadTimeout() {
        if (!cancelled) {
            cancel()
            BralatroTools.log(logTag, "Upload Thread duration expired")
            val testResult = DataExperienceTestResult()
            testResult.upload50KbTime = time50KbMs
            testResult.upload250KbTime = time250KbMs
            testResult.upload500KbTime = time500KbMs
            testResult.upload1MbTime = time1MbMs
            testResult.upload2MbTime = time2MbMs
            testResult.upload4MbTime = time4MbMs
            testResult.uploadDnsTime = dnsTimeMs
            dataExperienceTestTask.uploadThreadCompleted(testResult)
        }
    }

    /**
     * call is lateinit and throws if read before the request is built, so that error is caught
     * here. The scheduler then gets 500 ms to finish before it is forced down.
     */
    fun cancel() {
        if (!cancelled) {
            cancelled = true
            try {
                call.cancel()
            } catch (e: Exception) {
                //Ignored
            }

            scheduler.shutdown()

            try {
                if (!scheduler.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                    scheduler.shutdownNow()
                }
            } catch (ex: InterruptedException) {
                scheduler.shutdownNow()
            }
        }
    }

    /**
     * Passes the smaller of bufferSize and the platform default to the factory, which halves it;
     * with a default of 131072, applyBufferSize(204800) sets 65536.
     */
    private fun applyBufferSize(bufferSize: Int) {
        if (initialBufferSize > bufferSize) {
            socketFactory.updateBufferSize(bufferSize)
        } else {
            socketFactory.updateBufferSize(initialBufferSize)
        }
    }

    /**
     * when takes only the first matching branch, so each chunk records at most one milestone.
     * Every milestone below 4 MB also requests a larger send buffer for the next stretch.
     */
    private fun recordTransferMilestone(ul: Long) {
        when {
            ul >= 51200L && time50KbMs == -1L -> {
                time50KbMs = SystemClock.elapsedRealtime() - startTimeMs
                applyBufferSize(204800)
            }
            ul >= 256000L && time250KbMs == -1L -> {
                time250KbMs = SystemClock.elapsedRealtime() - startTimeMs
                applyBufferSize(256000)
            }
            ul >= 512000L && time500KbMs == -1L -> {
                time500KbMs = SystemClock.elapsedRealtime() - startTimeMs
                applyBufferSize(512000)
            }
            ul >= 1048576L && time1MbMs == -1L -> {
                time1MbMs = SystemClock.elapsedRealtime() - startTimeMs
                applyBufferSize(1048576)
            }
            ul >= 2097152L && time2MbMs == -1L -> {
                time2MbMs = SystemClock.elapsedRealtime() - startTimeMs
                applyBufferSize(2097152)
            }
            ul >= 4194304L && time4MbMs == -1L -> time4MbMs = SystemClock.elapsedRealtime() - startTimeMs
        }
    }

    companion object {

        private fun refreshNetworkState(networkStateRepository: NetworkStateRepository) {
            networkStateRepository.startListening()
        }
    }
}
