/*
 * Runs a repeated ping test against the host of a PingTest URL and reports to the task listener.
 * doTask refreshes network state, optionally times a DNS lookup through DnsTimeProvider, then arms
 * a main-looper timeout of test.duration and starts the first PingThread. Each thread calls back
 * into pingThreadComplete or pingThreadError, which start the next thread, so pings run one after
 * another until cancellation. The pingTimes, pingCount and errorCount fields are written from
 * these background callbacks and read by computeStatistics, whose result feeds both the progress
 * updates and the final report. Either the timeout or the fifth ping error ends the test through
 * finishTest or failTest.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.ping

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import com.bralatro.datacollectorlib.NetworkStateRepository
import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.datacollectorlib.telephony.SimCard
import com.bralatro.mcc.api.DataCollectorStrings
import com.bralatro.mcc.api.scriptprocessor.parser.BaseTest
import com.bralatro.mcc.api.scriptprocessor.parser.PingTest
import com.bralatro.mcc.api.scriptprocessor.tasks.TestTask
import com.bralatro.mcc.api.scriptprocessor.tasks.TestTaskListener
import com.bralatro.mcc.api.scriptprocessor.tasks.dns.DnsTimeProvider
import com.bralatro.mcc.api.tools.BralatroNetworkTools
import com.bralatro.mcc.api.tools.BralatroTools
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.IOException
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlin.math.sqrt

class PingTestTask(
        private val context: Context,
        test: BaseTest?,
        listener: TestTaskListener?,
        private val simIdentifier: SimIdentifier,
        private val isScheduled: Boolean) : TestTask(test, listener) {

    private var pingThread: PingThread? = null
    private var result: PingTestResult? = null
    /**
     * Accepted round-trip times in milliseconds; null until doTask starts pinging, so
     * computeStatistics cannot build a result before then.
     */
    private var pingTimes: ArrayList<Long>? = null
    /**
     * Counts ping errors since doTask; successful pings do not reset it, so the fifth error over
     * the whole run ends the test.
     */
    private var errorCount = 0
    /**
     * Completed pings including the discarded first one; never reset.
     */
    private var pingCount = 0
    private var progressHandler: Handler? = null
    private var timeoutHandler: Handler? = null
    /**
     * Stays -1 unless the DNS lookup in doTask succeeded; copied into the final and error results.
     */
    private var dnsTime: Long = -1L

    /**
     * Rebuilds result from pingTimes: the mean by integer division and jitter as the population
     * standard deviation (1/n)·sqrt(n·Σx² − (Σx)²), truncated to Long, with NaN giving -1. For 10
     * and 20 ms: sum 30, squares 500, 2·500 − 900 = 100, so pingTime 15 and jitter 10/2 = 5; for
     * 10 and 11 the jitter 0.5 truncates to 0. With no samples the result is marked timed out. Any
     * exception, such as a non-PingTest test or a null pingTimes, is swallowed and leaves result
     * as it was.
     */
    private fun computeStatistics() {
        try {
            val url = when (val ptTest = test) {
                is PingTest -> {
                    ptTest.url
                }
                else -> {
                    throw NullPointerException()
                }
            }

            var sum = 0L
            var sumSq = 0L
            var count = 0

            for (i in 0 until pingTimes!!.size) {
                val numberOfMillis = pingTimes!![i]
                sum += numberOfMillis
                sumSq += numberOfMillis * numberOfMillis
                count++
            }
            result = PingTestResult()
            result?.url = url

            if (count > 0) {
                val jitter = 1.0 / count * sqrt((count * sumSq - sum * sum).toDouble())
                result?.let {
                    it.pingTimes = pingTimes
                    it.pingTime = sum / count
                    it.jitter = (if (jitter.isNaN()) -1.0 else jitter).toLong()
                }
            } else {
                result?.timedOut = true
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Acts only while the task is not cancelled and calls cancel before building the final result.
     * No samples give error code 4 through taskError; a scheduled run completes at once; otherwise
     * the result gets Wi-Fi, operator, NR state, call state and, when known, the network
     * technology before completing.
     */
    private fun finishTest() {
        try {
            if (!isCancelled) {
                this.cancel()

                computeStatistics()

                if (result != null) {
                    result?.dnsTime = dnsTime
                    if (pingTimes == null || pingTimes?.size == 0) {
                        result?.errorCode = 4

                        listener.taskError(this, IOException(), result)
                    } else {

                        if (isScheduled) {
                            listener.taskComplete(this, result)
                        } else {
                            result?.wiFiConnected = BralatroNetworkTools.isWifiConnected(context)

                            // Add the network information to the result
                            val networkStateRepository = NetworkStateRepository.get(context, simIdentifier)
                            result?.networkOperatorName = networkStateRepository.operatorInfo().name()
                            val networkInfo = networkStateRepository.networkInfo(0)
                            result?.nrState = networkInfo.nrState()
                            result?.callState = networkInfo.callState()

                            // Technology is optional: a failure here is logged and the report
                            // continues without it.
                            try {
                                val sim = SimCard.get(context, simIdentifier)
                                val type = BralatroNetworkTools.getNetworkType(context, sim, simIdentifier)
                                if (type != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                                    result?.technology = DataCollectorStrings.getNetworkTypeString(type)
                                }
                            } catch (e: Exception) {
                                BralatroTools.logException(PingTestTask::class.java.name, e)
                            }

                            // Clearing the repository callback is posted to the main looper, so it
                            // runs asynchronously on the main thread.
                            Handler(Looper.getMainLooper()).post { networkStateRepository.setCallback(null) }

                            // Linking everything together to start the request
                            val requestToPublishProcessor = networkStateRepository.dataSource().pollNetworkState()

                            // A fresh poll may replace the NR state read above; each outcome (a
                            // value, an error including the one-second timeout, or a throw while
                            // subscribing) unlocks the repository and completes the task, so
                            // completion can arrive later on the subscriber's thread.
                            try {
                                requestToPublishProcessor.timeout(1L, TimeUnit.SECONDS).toFlowable()
                                                .subscribeOn(Schedulers.io())
                                                .subscribe(
                                                        { nrState: String ->
                                                            result?.nrState = nrState
                                                            networkStateRepository.setLocked(false)
                                                            listener.taskComplete(this, result)
                                                        },
                                                        {
                                                            networkStateRepository.setLocked(false)
                                                            listener.taskComplete(this, result)
                                                        })
                            } catch (ex: Exception) {
                                networkStateRepository.setLocked(false)
                                listener.taskComplete(this, result)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            BralatroTools.logException(PingTestTask::class.java.name, e)
        }
    }

    /**
     * Ends the test as failed with error code 2; like finishTest it acts only while not cancelled
     * and reports nothing if computeStatistics left result null.
     */
    private fun failTest() {
        try {
            if (!isCancelled) {
                this.cancel()

                computeStatistics()

                if (result != null) {
                    result?.errorCode = 2
                    result?.dnsTime = dnsTime
                    listener.taskError(this, IOException(), result)
                }
            }
        } catch (e: Exception) {
            BralatroTools.logException(PingTestTask::class.java.name, e)
        }
    }

    // Stops the timeout.
    private fun cancelTimeout() {
        try {
            timeoutHandler?.removeCallbacks(timeoutRunnable)
        } catch (ignored: Exception) {
        }
    }

    // Stops the progress update.
    // Note: it may still complete if this has called and is awaiting UI dispatch.
    private fun cancelProgress() {
        try {
            progressHandler?.removeCallbacks(progressRunnable)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Stops progress reposting and flags the running ping thread so that its pending callbacks are
     * skipped.
     */
    override fun cancelTask() {
        cancelProgress()
        if (pingThread != null) {
            pingThread?.cancel()
        }
    }

    /**
     * Blocks the calling thread for up to 200 ms while refreshing network state. A disconnected or
     * null connection state reports error code 6; a DNS lookup with a positive error code reports
     * that code and returns before pinging; any other exception, including a test that is not a
     * PingTest, reports error code 1 unless cancelled.
     */
    override fun doTask() {
        try {
            // Get the current state of the network
            val networkStateRepository = NetworkStateRepository.get(context, simIdentifier)

            // Start building our network request.
            val requestToPublishProcessor = networkStateRepository
                    .dataSource()
                    .refresh()
                    .observeOn(networkStateRepository.dataSource().scheduler())

            Handler(Looper.getMainLooper()).post { networkStateRepository.setCallback(null) }

            try {
                // A timeout or error is ignored, so the test proceeds with whatever state the data
                // source already holds.
                requestToPublishProcessor.timeout(200L, TimeUnit.MILLISECONDS).blockingAwait()
            } catch (ex: Exception) {
                // Forget it
            }

            val url = (test as PingTest).url
            val networkInfo = networkStateRepository.dataSource().networkInfo(0)

            val primaryDns = networkInfo.primaryDns()
            val secondaryDns = networkInfo.secondaryDns()
            val isConnected = networkInfo.isConnected
            networkStateRepository.setLocked(false)

            if (isConnected != null && isConnected) {
                // DNS timing is skipped when no server is known; failures inside this block, such
                // as a malformed URL, are swallowed and pinging goes on with dnsTime -1.
                if (primaryDns != null || secondaryDns != null) {
                    try {
                        val u = URL(url)
                        val dnsTimeProvider = DnsTimeProvider(context)

                        val dnsResult = dnsTimeProvider.getDnsTime(u.host, primaryDns, secondaryDns)
                        val dnsTime = dnsResult.time
                        val errorCode = dnsResult.errorCode

                        if (errorCode > 0) {
                            val errorResult = PingTestResult()

                            errorResult.errorCode = errorCode
                            errorResult.url = url

                            listener.taskError(this, Exception(ERROR_CODES[errorCode]), errorResult)
                            return
                        } else {
                            this.dnsTime = dnsTime
                        }
                    } catch (ignored: Exception) {
                    }
                }

                listener.taskStarted(this)

                errorCount = 0

                // It may never finish this test
                timeoutHandler = Handler(Looper.getMainLooper())
                // The delay is in milliseconds; when it fires, finishTest ends the test on the
                // main thread whatever the pings are doing.
                timeoutHandler?.postDelayed(timeoutRunnable, test.duration.toLong())

                // UI updates
                if (getPostProgressUpdates()) {
                    progressHandler = Handler(Looper.getMainLooper())
                    // First update after 50 ms, after which updateProgress reposts itself every
                    // 200 ms.
                    progressHandler?.postDelayed(progressRunnable, 50L)
                }

                // Replaced before the first thread starts, so samples from an earlier run are
                // dropped.
                pingTimes = arrayListOf()
                // begin pinging
                pingThread = PingThread(this)
                pingThread?.start()
            }
            else {
                val errorResult = PingTestResult()
                errorResult.errorCode = 6
                errorResult.url = url
                listener.taskError(this, Exception(ERROR_CODES[6]), errorResult)
            }
        } catch (e: Exception) {
            if (!isCancelled) {
                BralatroTools.logException(PingTestTask::class.java.name, e)
                val errorResult = PingTestResult()
                errorResult.errorCode = 1
                errorResult.dnsTime = dnsTime
                listener.taskError(this, e, errorResult)
            }
        }
    }

    // call from background thread
    fun pingThreadComplete(t: PingThread) {
        // The first completed ping only warms up and is never stored; later ones are kept unless
        // their time is -1. Each callback republishes statistics and starts the next thread, so
        // the chain runs until cancellation.
        if (!isCancelled) {
            pingCount++

            // Ignore the first ping
            if (pingCount >= 2) {
                if (t.pingTime != -1L) {
                    pingTimes?.add(t.pingTime)
                    BralatroTools.log(PingTestTask::class.java.name, "Ping $pingCount completed: ${t.pingTime}")
                }
            } else {
                BralatroTools.log(PingTestTask::class.java.name, "Setup Ping $pingCount discarded: ${t.pingTime}")
            }

            computeStatistics()
            if (result != null) {
                listener.taskProgressUpdated(this, result)
            }

            // create and start a new ping thread for the next ping
            pingThread = PingThread(this)
            pingThread?.start()
        }
    }

    // call from background thread
    fun pingThreadError(t: PingThread?) {
        // Up to four errors are retried; the fifth ends the test, finishing normally when samples
        // exist and failing otherwise.
        if (!isCancelled) {
            errorCount++

            if (errorCount < 5) {
                // bad ping. create and start a new ping thread for the next ping
                pingThread = PingThread(this)
                pingThread?.start()
            } else if (pingTimes != null && pingTimes?.size != 0) {
                // timeout may already have completed the test and cancelled
                cancelTimeout()
                finishTest()
            } else {
                // timeout may already have completed the test and cancelled
                cancelTimeout()
                failTest()
            }
        }
    }

    /**
     * Republishes the current result and reposts itself every 200 ms until the task is cancelled;
     * it is synchronized on the task, but the ping callbacks are not.
     */
    @Synchronized
    fun updateProgress() {
        try {
            if (isCancelled) return

            if (result != null) {
                listener.taskProgressUpdated(this, result)
            }
            progressHandler?.postDelayed(progressRunnable, 200)
        } catch (e: Exception) {
            BralatroTools.logException(PingTestTask::class.java.name, e)
        }
    }

    /**
     * Both runnables are created at construction, so doTask and the cancel helpers use the same
     * instances and removeCallbacks can match them.
     */
    private var progressRunnable = Runnable {
        updateProgress()
    }

    private var timeoutRunnable = Runnable {
        finishTest()
    }

    companion object
}
