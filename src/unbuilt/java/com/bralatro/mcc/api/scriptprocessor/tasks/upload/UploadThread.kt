/*
 * Runs one upload stream of a throughput test: the thread POSTs a request whose body repeatedly
 * writes a 1 KB random block until the thread is cancelled or the byte count passes the test's
 * limit. A one-shot timer, armed when the body starts writing, cancels the stream after the test
 * duration. The owning task then hears of completion, or of an error with a numeric code. The
 * cancelled flag decides which of the two paths (timer or end of run) does the reporting. Connect
 * timing comes from an OkHttp event listener into file-level variables, which every UploadThread
 * shares and none resets.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.upload

import android.os.SystemClock
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.datacollectorlib.telephony.SimCard
import com.bralatro.mcc.api.DataCollectorStrings
import com.bralatro.mcc.api.scriptprocessor.parser.UploadTest
import com.bralatro.mcc.api.tools.BralatroNetworkTools
import com.bralatro.mcc.api.tools.BralatroTools
import java.io.FileNotFoundException
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.SocketTimeoutException
import java.util.Random
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * File-level rather than per instance, so concurrent threads overwrite each other's timings, and
 * pingTime returns whatever was last stored.
 */
private var connectStartMillis: Long = 0
private var connectEndMillis: Long = 0
private var pingMillis: Long = 0

class UploadThread(
    private val testTask: UploadTestTask,
    val threadNumber: Int, private val minimumSampleDuration: Long,
    private val simIdentifier: SimIdentifier
) : Thread() {
    private var client: OkHttpClient? = null
    private var call: Call? = null

    /**
     * Holds only the duration timer; cancel shuts it down so a pending timer cannot fire later.
     */
    private val scheduler: ScheduledExecutorService = Executors.newScheduledThreadPool(1)

    private var mediaType: MediaType? = null
    /**
     * Stays -1 until writeTo starts; the final log in run subtracts it.
     */
    private var startTime: Long = -1
    private var uploadDuration: Long = 0
    private var cancelled = false

    /**
     * Grows by 1024 per block written; the loop stops once it exceeds the task's maxUploadSize.
     */
    var transferSizeBytes: Long = 0

    var technologyType: Int = 0
        private set
    var technologyTypeString: String? = null
        private set

    val pingTime: Long
        get() = pingMillis

    /**
     * Keeps the highest technology type seen. For example, readings 0, 13, 3, 20 give: 0 ignored
     * (nothing set yet), 13 stored, 3 ignored as lower, 20 stored. Exceptions are only logged, so
     * the write loop keeps going.
     */
    private fun updateNetworkType() {
        try {
            val simCard = SimCard.getInstance(testTask.context, simIdentifier)
            val tempTechnologyType = BralatroNetworkTools.getNetworkType(testTask.context, simCard, simIdentifier)
            if (technologyTypeString == null) {
                if (tempTechnologyType == 0) {
                    // no service yet
                    return
                } else {
                    technologyType = tempTechnologyType
                }
            } else if (technologyType < tempTechnologyType) {
                technologyType = tempTechnologyType
            } else {
                return
            }
            technologyTypeString = DataCollectorStrings.getNetworkTypeString(tempTechnologyType)
        } catch (e: Exception) {
            BralatroTools.logException(UploadThread::class.java.name, e)
        }
    }

    /**
     * Runs once because of the flag. Cancelling the call makes the blocked execute in run throw,
     * and run's handlers skip that error because cancelled is already true. shutdownNow also
     * interrupts a pending timer.
     */
    fun cancel() {
        if (!cancelled) {
            cancelled = true
            try {
                call?.cancel()
            } catch (e: Exception) {
            }

            scheduler.shutdown()
            try {
                scheduler.shutdownNow()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Called from the scheduler thread when the test duration ends. Reaching the time limit counts
     * as a normal finish, so it reports completion, not an error.
     */
    fun durationExpired() {
        if (!cancelled) {
            cancel()
            BralatroTools.log(UploadThread::class.java.name, "Upload Thread $threadNumber duration expired")
            testTask.uploadThreadComplete(this)
        }
    }

    override fun run() {
        super.run()
        BralatroTools.log("UploadThread", "Upload Thread #$threadNumber started")

        var failed = false
        // Stays 2 for plain IOExceptions and for timeouts whose message mentions "timeout".
        var errorCode = 2

        try {
            // Filled with random bytes once per writeTo, then sent unchanged on every pass of the
            // loop.
            val mB = ByteArray(1024)

            val maxUploadSize = (testTask.test as UploadTest).maxUploadSize

            val requestBody: RequestBody = object : RequestBody() {
                override fun contentType(): MediaType? {
                    return mediaType
                }

                @Throws(IOException::class)
                override fun writeTo(sink: BufferedSink) {
                    BralatroTools.log("UploadThread", "Upload Thread #$threadNumber connection obtained")

                    val rnd = Random()
                    rnd.nextBytes(mB)

                    // Armed only once the body starts streaming, so connection setup does not use
                    // up the duration. This throws if the task's test is null.
                    scheduler.schedule({ durationExpired() }, testTask.test!!.duration, TimeUnit.MILLISECONDS)

                    var lastUpdateNetworkTypeTime: Long = 0

                    startTime = SystemClock.elapsedRealtime()

                    // send random data until cancelled or the size limit is passed, and record the time taken
                    while (!cancelled && transferSizeBytes <= maxUploadSize) {
                        sink.write(mB)
                        sink.flush()

                        // Because the loop checks with <=, up to one extra block can go out: with
                        // a limit of 2048, writes happen at 0, 1024 and 2048, ending at 3072
                        // bytes.
                        transferSizeBytes += mB.size.toLong()

                        // refresh the network type at most once a second
                        val currentTime = SystemClock.elapsedRealtime()
                        if (currentTime - lastUpdateNetworkTypeTime > 1000) {
                            lastUpdateNetworkTypeTime = currentTime
                            updateNetworkType()
                        }
                    }

                    // Measured before the task samples speed and stops its sampler, so those calls
                    // do not count toward the duration.
                    uploadDuration = SystemClock.elapsedRealtime() - startTime

                    testTask.takeAlternateSpeedSample()

                    testTask.stopSpeedSampler()
                }
            }

            val request: Request = Request.Builder()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .url((testTask.test as UploadTest).url)
                .post(requestBody)
                .build()

            // Connect waits at most 5 s. Each write may block up to the test's timeout before
            // OkHttp raises SocketTimeoutException.
            client = OkHttpClient.Builder()
                    .eventListenerFactory(HttpEventListenerFactory.FACTORY)
                    .connectTimeout(5000, TimeUnit.MILLISECONDS)
                    .writeTimeout(
                        testTask.test!!.timeout,
                        TimeUnit.MILLISECONDS
                    )
                .build()

            // Create the call
            call = client!!.newCall(request)

            // Blocks this thread, and writeTo above runs inside this call, so the whole upload
            // happens here.
            val response = FirebasePerfOkHttpClient.execute(call!!)

            response.use {
                // Turns a non-2xx status into FileNotFoundException, so it ends up as error code
                // 1.
                if (!it.isSuccessful) throw FileNotFoundException()
            }

            BralatroTools.log("UploadThread", "Finished the Upload Thread #$threadNumber in ${SystemClock.elapsedRealtime() - startTime} ms and uploaded $transferSizeBytes bytes")
        } catch (e: SocketTimeoutException) {
            if (!cancelled) {
                val message = e.message
                if (message == null || !message.contains("timeout")) {
                    errorCode = 4
                }
                BralatroTools.logError("UploadThread", e.toString())
                failed = true
            }
        } catch (e1: FileNotFoundException) {
            if (!cancelled) {
                BralatroTools.logError("UploadThread", e1.toString())
                errorCode = 1
                failed = true
            }
        } catch (e1: IOException) {
            if (!cancelled) {
                BralatroTools.logError("UploadThread", e1.toString())
                failed = true
            }
        } catch (e: Exception) {
            if (!cancelled) {
                BralatroTools.logError("UploadThread", e.toString())
                // Any non-IO failure, such as a wrong test type in the casts, maps to code 3.
                errorCode = 3
                failed = true
            }
        }

        // If something already cancelled the thread (for example the duration timer), reporting
        // was left to that path, and nothing more is sent here.
        if (!cancelled) {
            cancel()

            if (failed) {
                testTask.uploadThreadError(
                    this,
                    null,
                    errorCode
                )
            } else {
                testTask.uploadThreadComplete(this)
            }
        }
    }

    /**
     * Despite its name this is the listener itself; FACTORY makes a new one for each call.
     */
    class HttpEventListenerFactory : EventListener() {
        companion object {
            val FACTORY = object : Factory {
                override fun create(call: Call): EventListener {
                    return HttpEventListenerFactory()
                }
            }
        }

        override fun connectStart(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy
        ) {
            super.connectStart(call, inetSocketAddress, proxy)
            connectStartMillis = SystemClock.elapsedRealtime()
        }

        override fun connectEnd(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy,
            protocol: Protocol?
        ) {
            super.connectEnd(call, inetSocketAddress, proxy, protocol)
            // Over HTTPS, secureConnectStart has already set the value, so this skips it. Over
            // plain HTTP, it stores the first TCP connect time only.
            if (pingMillis == 0L) {
                connectEndMillis = SystemClock.elapsedRealtime()
                pingMillis = connectEndMillis - connectStartMillis
                BralatroTools.log("UploadThread HttpEventListenerFactory", "UploadThread pingTime: $pingMillis")
            }
        }

        override fun secureConnectStart(call: Call) {
            super.secureConnectStart(call)
            // For TLS connections this stores the time from connect start to TLS start,
            // overwriting any earlier value on every secure connect.
            connectEndMillis = SystemClock.elapsedRealtime()
            pingMillis = connectEndMillis - connectStartMillis
            BralatroTools.log("UploadThread HttpEventListenerFactory", "UploadThread pingTime: $pingMillis")
        }
    }
}
