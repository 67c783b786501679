/*
 * Runs a reachability-latency test against the URL host on its own thread and reports to
 * `testTask.pingThreadCompleted`. After the same connectivity check and optional DNS timing as the
 * download test, it repeatedly calls `InetAddress.isReachable` with a 2500 ms limit. Each attempt
 * adds to the sent and lost counts, the total round-trip milliseconds and the sum of squared
 * times. The loop stops after 100 attempts, more than five exceptions, or a cancel. A main-looper
 * callback posted with `timeLimit` reports partial results if it fires first, and `cancel` removes
 * that callback and blocks any further loop reporting.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.dataexperience

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.bralatro.datacollectorlib.NetworkStateRepository
import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.mcc.api.scriptprocessor.tasks.dns.DnsTimeProvider
import com.bralatro.mcc.api.tools.BralatroTools
import java.io.IOException
import java.net.InetAddress
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.J
import kotlinx.coroutines.Job
import kotlinx.coroutines.Z

class DataExperiencePingThread(
    private val context: Context,
    private val url: String,
    private val timeLimit: Long,
    private var testTask: DataExperienceTestTask,
    private val simIdentifier: SimIdentifier
) : Thread() {

    /**
     * `packetsSent` counts every completed attempt, reached or not. `totalRoundTrip` also includes
     * the elapsed time of unreachable attempts.
     */
    private var packetsSent = 0
    private var packetsLost = 0
    private var totalRoundTrip = 0
    /**
     * Holds squared milliseconds. For example, times of 20 and 30 give 1300.
     */
    private var sumOfSquares = 0.0
    private var pingErrorCode = 0
    var isCancelled = false
        private set
    private var handler: Handler? = null
    private var job: Job? = null
    /**
     * Counts attempts that threw, which is separate from attempts that were unreachable.
     */
    private var failedPings = 0

    private val scope: J = Z.a()

    private var dnsTimeMs: Long = -1

    /**
     * Posted to the main looper, so the timeout report runs on the main thread while the loop runs
     * on this one.
     */
    private val timeoutRunnable = Runnable {
        reportTimeout()
    }

    /**
     * Removing the callback prevents `reportTimeout` from firing after the test has ended, and the
     * flag makes repeated calls no-ops.
     */
    fun cancel() {
        if (isCancelled) return

        BralatroTools.log("DataExperiencePingThread", "Finished the ping test with $packetsSent packet(s) sent, $packetsLost packet(s) lost and $failedPings failed ping(s)")
        isCancelled = true
        removeTimeoutCallback()

        job?.cancel()
    }

    @Throws(IOException::class)
    private fun sendPing() {
        val address: InetAddress

        val mUrl = URL(url)
        address = InetAddress.getByName(mUrl.host)

        val start = SystemClock.elapsedRealtime()
        val reached = address.isReachable(2500)
        val time = SystemClock.elapsedRealtime() - start
        if (reached) {
            packetsSent++
            val roundTripTime = time.toInt()
            totalRoundTrip += roundTripTime
            sumOfSquares += (time * time).toDouble()
            BralatroTools.log("DataExperiencePingThread", "Packet #$packetsSent received - $time ms")
        } else {
            packetsSent++
            packetsLost++
            val roundTripTime = time.toInt()
            totalRoundTrip += roundTripTime
            sumOfSquares += (time * time).toDouble()
            BralatroTools.log("DataExperiencePingThread", "Packet #$packetsSent not received - $time ms - ERROR")
        }
    }

    private fun removeTimeoutCallback() {
        try {
            handler?.removeCallbacks(timeoutRunnable)
        } catch (_: Exception) {
        }
    }

    private fun reportTimeout() {
        if (!isCancelled) {
            cancel()
            BralatroTools.log("DataExperiencePingThread", "Ping Thread duration expired")
            val testResult = DataExperienceTestResult()
            testResult.setPingValues(packetsSent, packetsLost, totalRoundTrip, sumOfSquares, dnsTimeMs)
            testTask.pingThreadCompleted(testResult)
        }
    }

    /**
     * Each caught exception raises `failedPings` and overwrites `pingErrorCode`, so the code of
     * the last failure is the one reported: 4, 2 or 3. Failures after a cancel are not counted.
     */
    private fun sendPingAndRecord() {
        try {
            sendPing()
        } catch (e: SocketTimeoutException) {
            if (isCancelled)
                return
            failedPings++
            pingErrorCode = 4
            BralatroTools.logError("DataExperiencePingThread", "$e")
        } catch (e: IOException) {
            if (isCancelled)
                return
            failedPings++
            pingErrorCode = 2
            BralatroTools.logError("DataExperiencePingThread", "$e")
        } catch (e: Exception) {
            if (isCancelled)
                return
            failedPings++
            pingErrorCode = 3
            BralatroTools.logError("DataExperiencePingThread", "$e")
        }
    }

    /**
     * `failedPings <= 5` lets the sixth failure stop the loop. In that case only the error code is
     * reported; otherwise the accumulated values are reported.
     */
    private fun runPingLoop() {
        while (packetsSent < 100 && !isCancelled && failedPings <= 5) {
            sendPingAndRecord()
        }

        if (!isCancelled) {
            cancel()

            val testResult = DataExperienceTestResult()
            if (failedPings > 5) {
                testResult.pingErrorCode = pingErrorCode
            } else {
                testResult.setPingValues(packetsSent, packetsLost, totalRoundTrip, sumOfSquares, dnsTimeMs)
            }
            testTask.pingThreadCompleted(testResult)
        }
    }

    override fun run() {
        super.run()

        val ns = NetworkStateRepository.getInstance(context, simIdentifier)
        Handler(Looper.getMainLooper()).post { ns.startMonitoring() }
        val refresh = ns.getDataSource().refreshNetworkState().n(ns.getDataSource().refreshDataConnection())
        try {
            refresh.r(200, TimeUnit.MILLISECONDS).d()
        } catch (_: Exception) { }

        val networkInfo2 = ns.getDataSource().getNetworkInfo(0)

        ns.stopMonitoring(false)

        // `!= true` also treats a null answer as disconnected, and only error code 6 is reported.
        if (networkInfo2.isDataConnected() != true) {

            val testResult = DataExperienceTestResult()
            testResult.pingErrorCode = 6
            testTask.pingThreadCompleted(testResult)

        } else {

            val url = URL(url)

            // perform DNS lookup on ping URL
            try {
                // DNS is timed only if a DNS server is known, and a positive error code ends the
                // test with only that code. Exceptions are ignored, so pinging still goes ahead
                // with `dnsTimeMs` left at -1.
                if (networkInfo2.getPrimaryDns() != null || networkInfo2.getSecondaryDns() != null) {

                    val dnsTimeProvider = DnsTimeProvider(context)
                    val dnsTimeObj = dnsTimeProvider.getDnsTime(url.host, networkInfo2.getPrimaryDns(), networkInfo2.getSecondaryDns())

                    if (dnsTimeObj.errorCode > 0) {
                        val testResult = DataExperienceTestResult()
                        testResult.pingErrorCode = dnsTimeObj.errorCode
                        testTask.pingThreadCompleted(testResult)
                        return
                    }

                    dnsTimeMs = dnsTimeObj.time

                }
            } catch (_: Exception) { }

            try {
                // The timeout is armed before the loop starts, so `timeLimit` covers the whole
                // ping sequence.
                handler = Handler(Looper.getMainLooper())
                handler!!.postDelayed(timeoutRunnable, timeLimit)
                runPingLoop()
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

}
