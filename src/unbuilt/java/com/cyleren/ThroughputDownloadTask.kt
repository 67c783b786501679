/*
 * Runs one download throughput measurement over HTTP(S). It maps the parsed test type to a spec,
 * resolves the host, connects and reads the body into a buffer until the stream ends, a deadline
 * passes or the connection changes. Byte counts and timings go to ThroughputTracker to compute
 * speed. ThroughputTracker keeps shared counters and the sampler, so it is reset before and after
 * each run. The outcome lands in throughputDownloadResult, which runTest hands to resultListener
 * through createRecord after the latch is released.
 */
package com.cyleren

import android.content.Context
import android.os.SystemClock
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLConnection
import java.net.UnknownServiceException
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

/**
 * The task registers itself as the session's listener and exception listener, so the session's
 * callbacks and latch signals come back to this same instance.
 */
internal class ThroughputDownloadTask(private val context: Context, private val testFactory: TestFactory, private val dateTimeRepository: DateTimeRepository, jobIdFactory: JobIdFactory, eventRecorder: EventRecorder, continuousNetworkDetector: ContinuousNetworkDetector, serviceStateDetector: ServiceStateDetector, connectionRepository: ConnectionRepository, taskName: String) : BaseTask(jobIdFactory, eventRecorder, dateTimeRepository, continuousNetworkDetector, serviceStateDetector, connectionRepository, TimeUnit.MILLISECONDS, taskName) {
    private val testName = "THROUGHPUT_DOWNLOAD"
    /**
     * Counted down by either branch of runTest before the await further down.
     */
    private val completionLatch = CountDownLatch(1)
    /**
     * Set to an empty result when runTest starts, so the parse-failure branch reports default
     * values; replaced with the measured result after the download.
     */
    lateinit var throughputDownloadResult: ThroughputDownloadResult
    lateinit var testSession: ThroughputTestSession

    override fun getTestName(): String {
        return testName
    }
    override fun runTest(taskId: Long, dataEndpoint: String, isOnCurrentCell: Boolean) {
        super.runTest(taskId, dataEndpoint, isOnCurrentCell)
        val throughputTestConfig = taskConfig().testConfig.throughputTestConfig
        throughputDownloadResult = ThroughputDownloadResult()
        val testFactory = this.testFactory
        val session = ThroughputTestSession(throughputTestConfig, testFactory.shutdownQueue, testFactory.mainHandler)
        this.testSession = session
        session.listener = this
        session.exceptionListener = this
        val context = this.context
        session.throughputTestConfig.toString()
        val testConfigs = session.throughputTestConfig.testConfigs.toList()
        // Null here sends runTest to the branch that records ERROR and releases the latch without
        // any network work.
        val parsed = TestConfigParser.fromList(testConfigs) as ThroughputDownloadTestConfig

        if (parsed == null) {
            val listener = session.listener
            if (listener != null) {
                listener.eventRecorder.record("ERROR", null, listener.eventContext())
                listener.completionLatch.countDown()
            }
        } else {
            parsed.toString()
            val testType = parsed.testType
            // Each test type selects the spec with the same name; any other type yields null.
            val testSpec = when (testType) {
                TestType.MICRO_TEST -> TestSpec.MICRO_TEST
                TestType.SMALL_TEST -> TestSpec.SMALL_TEST
                TestType.MEDIUM_TEST -> TestSpec.MEDIUM_TEST
                TestType.MEDIUM_LARGE_TEST -> TestSpec.MEDIUM_LARGE_TEST
                TestType.THREE_ONE -> TestSpec.THREE_ONE
                TestType.LARGE_TEST -> TestSpec.LARGE_TEST
                TestType.HUGE_TEST -> TestSpec.HUGE_TEST
                TestType.CONTINUOUS_TEST -> TestSpec.CONTINUOUS_TEST
                TestType.MASSIVE_TEST2010 -> TestSpec.MASSIVE_TEST2010
                TestType.MASSIVE_TEST3015 -> TestSpec.MASSIVE_TEST3015
                TestType.MASSIVE_TEST5025 -> TestSpec.MASSIVE_TEST5025
                TestType.MASSIVE_TEST205 -> TestSpec.MASSIVE_TEST205
                TestType.MASSIVE_TEST305 -> TestSpec.MASSIVE_TEST305
                TestType.MASSIVE_TEST505 -> TestSpec.MASSIVE_TEST505
                TestType.MASSIVE_TEST3010 -> TestSpec.MASSIVE_TEST3010
                TestType.MASSIVE_TEST5010 -> TestSpec.MASSIVE_TEST5010
                TestType.NR_NSA_TEST_10_1 -> TestSpec.NR_NSA_TEST_10_1
                TestType.NR_NSA_TEST_20_1 -> TestSpec.NR_NSA_TEST_20_1
                TestType.NR_NSA_TEST_30_1 -> TestSpec.NR_NSA_TEST_30_1
                TestType.NR_NSA_TEST_50_1 -> TestSpec.NR_NSA_TEST_50_1
                TestType.CONTINUOUS_TEST_100_50 -> TestSpec.CONTINUOUS_TEST_100_50
                TestType.CONTINUOUS_TEST_1000_50 -> TestSpec.CONTINUOUS_TEST_1000_50
                TestType.TWO_TWO -> TestSpec.TWO_TWO
                TestType.FIVE_TWO -> TestSpec.FIVE_TWO
                TestType.TEN_TWO -> TestSpec.TEN_TWO
                TestType.FIVE_FIVE -> TestSpec.FIVE_FIVE
                TestType.TEN_TEN -> TestSpec.TEN_TEN
                else -> null
            }
            // With no spec, threads and size fall back to 0 and the suffix to empty, so the
            // download targets parsed.url unchanged.
            val noOfThreads = testSpec?.threadCount ?: 0
            val urlSuffix = testSpec?.path ?: ""
            val documentSize = testSpec?.documentSize ?: 0
            val startResult = ThroughputDownloadResult(
                size = documentSize.toLong(),
                status = ResultStatus.ERROR.code
            )
            session.listener?.recordEvent("START")
            val networkMeasurement: NetworkMeasurement = NetworkMeasurement(ResultStatus.ERROR.code, documentSize.toLong(), noOfThreads.toLong())
            val networkType = NetUtils.getNetworkType(context)
            // The tracker's per-network thread count feeds getByteCount and calculate; the spec's
            // noOfThreads is only passed to NetworkMeasurement.
            val currentThreadCount = ThroughputTracker.getThreadCount(networkType)
            AppContextHolder.context = context
            networkMeasurement.samplingInterval = parsed.samplingInterval
            val url = parsed.url + urlSuffix
            val timeout = parsed.testDuration
            val currentThread = Thread.currentThread()
            val shutdownQueue = session.shutdownQueue
            val mainHandler = session.mainHandler
            val exceptionListener = session.exceptionListener
            // Host and ip keep this preset value unless the URL and DNS steps overwrite them, so a
            // failure before DNS leaves it in the joined hostAndIp.
            networkMeasurement.host = "-32768"
            networkMeasurement.ip = "-32768"
            // resultStatus is moved forward just before each stage, so a plain IOException reports
            // the stage it came from. For example, a MalformedURLException from URL(url) leaves
            // INCORRECT_URL, and an UnknownHostException from getByName leaves DNS_ERROR.
            var resultStatus = ResultStatus.INCORRECT_URL
            ThroughputTracker.reset()
            ThroughputTracker.samplingInterval = networkMeasurement.samplingInterval
            // Sampling runs only when a positive sampling interval is configured.
            val limitTime = ThroughputTracker.samplingInterval > 0

            var inputStream: InputStream? = null
            var bufferedInputStream: InputStream? = null

            try {
                // Registered for the whole transfer; the finally block always unregisters it.
                shutdownQueue.register(currentThread)
                if (limitTime) {
                    ThroughputTracker.samples = ArrayList()
                    ThroughputTracker.startSampling(ThroughputTracker.sampler, mainHandler)
                }

                val endpointUrl = URL(url)
                resultStatus = ResultStatus.CONNECTION_CONFIG_ERROR

                val connection = FirebasePerfUrlConnection.instrument(endpointUrl.openConnection()) as URLConnection
                if (connection is HttpsURLConnection) {
                    // Passing null key and trust managers makes the platform defaults apply. A
                    // missing TLS provider or a failed init lands in the NoSuchAlgorithmException
                    // or KeyManagementException branch below.
                    val sslContext = SSLContext.getInstance("TLS")
                    sslContext.init(null, null, SecureRandom())
                    connection.sslSocketFactory = sslContext.socketFactory
                }

                // The 10000 ms read timeout applies to every read, so a stall mid-download throws
                // SocketTimeoutException and is reported as TIMEOUT_CONNECTING_TO_REMOTE.
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                val byteArray = ByteArray(ThroughputTracker.bufferSize)
                networkMeasurement.host = endpointUrl.host
                // One start time serves all three timings.
                val connectStart = SystemClock.elapsedRealtime()
                resultStatus = ResultStatus.DNS_ERROR

                val address = InetAddress.getByName(networkMeasurement.host)
                networkMeasurement.dnsLookupTime = (SystemClock.elapsedRealtime() - connectStart).toInt()
                networkMeasurement.ip = address.hostAddress


                resultStatus = ResultStatus.REMOTE_CONNECTION_FAILURE
                connection.connect()

                // connectTime counts from before DNS, so it includes the lookup. For example, DNS
                // done at 30 ms and connect at 80 ms give dnsLookupTime 30 and connectTime 80.
                networkMeasurement.connectTime = (SystemClock.elapsedRealtime() - connectStart).toInt()
                resultStatus = ResultStatus.READ_EXCEPTION
                inputStream = connection.inputStream
                val bufferedStream = BufferedInputStream(inputStream, 8192)
                bufferedInputStream = bufferedStream
                val firstByteAt = SystemClock.elapsedRealtime()
                networkMeasurement.firstByteTime = (firstByteAt - connectStart).toInt()
                // The test duration is measured from the moment the input stream opens, not from
                // the start of the connection.
                val deadline = firstByteAt + timeout
                // Cleared so the loop condition starts true; any non-zero value set on the tracker
                // ends the loop early.
                ThroughputTracker.finalSpeed = 0.0

                val byteCount = ThroughputTracker.getByteCount(true, currentThreadCount, networkType)

                // On -32768 nothing is read and no speed is calculated, but the finally cleanup
                // still runs.
                if (byteCount == -32768L) {
                    networkMeasurement.status = ResultStatus.ERROR_RETRIEVING_BYTECOUNT.code
                } else {
                    ThroughputTracker.startTimeNanos = SystemClock.elapsedRealtimeNanos()
                    var bytesRead = 0
                    // A timeout or a connection change ends the test without computing a result
                    var stopped = false
                    // Each read adds to the shared byte total; read returning -1 (end of body) is
                    // the normal way out.
                    while (ThroughputTracker.finalSpeed == 0.0 && bufferedStream.read(byteArray).also { bytesRead = it } != -1) {
                        ThroughputTracker.bytesRead += bytesRead
                        // Checked after counting the chunk, so bytes from the read that crossed
                        // the deadline are included before the test stops.
                        if (SystemClock.elapsedRealtime() >= deadline || ThroughputTracker.connectionChanged.get()) {
                            if (ThroughputTracker.connectionChanged.get()) {
                                networkMeasurement.status = ResultStatus.CONNECTION_CHANGED.code
                            } else {
                                networkMeasurement.status = ResultStatus.TIMEOUT.code
                            }
                            stopped = true
                            break
                        }
                    }

                    // Speed, samples and CDN headers are recorded only when the body ended or the
                    // tracker set finalSpeed; a timeout or connection change keeps its status and
                    // no speed.
                    if (!stopped) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        ThroughputTracker.calculate(
                            ThroughputTracker.startTimeNanos,
                            elapsedRealtimeNanos,
                            byteCount,
                            currentThreadCount,
                            networkType,
                            ThroughputTracker.bytesRead,
                            documentSize,
                            networkMeasurement
                        )
                        if (limitTime) {
                            ThroughputTracker.setSamplingActive(false)
                            ThroughputTracker.stopSampling(ThroughputTracker.sampler)
                        }
                        networkMeasurement.setSamples(ThroughputTracker.samples)
                        // getHeaderField gives null for a missing header; the request id is set
                        // only when present.
                        networkMeasurement.cdnPop = connection.getHeaderField("X-Amz-Cf-Pop")
                        networkMeasurement.cacheStatus = connection.getHeaderField("X-Cache")
                        connection.getHeaderField("X-Amz-Cf-Id")?.let { networkMeasurement.cdnRequestId = NetUtils.join(arrayOf(it))
                        }
                    }
                }
            } catch (e: OutOfMemoryError) {
                networkMeasurement.status = ResultStatus.OUT_OF_MEMORY_ERROR.code
                exceptionListener?.reportError(e, TaskEvents.EventParam("THROUGHPUT_DOWNLOAD_TEST_STATUS", networkMeasurement.status))
            } catch (e2: Exception) {
                // Named exceptions replace the stage status. SocketTimeoutException and
                // UnknownServiceException are IOExceptions, so they must stay before the
                // IOException branch. Other non-IO exceptions leave networkMeasurement.status
                // unchanged but still report the stage code.
                var status = resultStatus.code
                when (e2) {
                    is NoSuchAlgorithmException -> {
                        status = ResultStatus.TLS_NOT_AVAILABLE.code
                        networkMeasurement.status = status
                    }
                    is KeyManagementException -> {
                        status = ResultStatus.SSL_INIT_FAILURE.code
                        networkMeasurement.status = status
                    }
                    is SocketTimeoutException -> {
                        status = ResultStatus.TIMEOUT_CONNECTING_TO_REMOTE.code
                        networkMeasurement.status = status
                    }
                    is UnknownServiceException -> {
                        status = ResultStatus.INPUT_NOT_SUPPORTED.code
                        networkMeasurement.status = status
                    }
                    is IOException -> {
                        networkMeasurement.status = status
                    }
                }
                exceptionListener?.reportException(e2, TaskEvents.EventParam("THROUGHPUT_DOWNLOAD_TEST_STATUS", status))
            } finally {
                // Runs on every path so the shared tracker, sampler, streams and shutdown
                // registration do not carry over into the next test.
                if (limitTime) {
                    ThroughputTracker.stopSampling(ThroughputTracker.sampler)
                }
                ThroughputTracker.reset()
                NetUtils.closeQuietly(inputStream)
                NetUtils.closeQuietly(bufferedInputStream)
                shutdownQueue.unregister(currentThread)
            }

            val finalResult = ThroughputDownloadResult(
                networkMeasurement.speed,
                networkMeasurement.speedTrimmed,
                NetUtils.join(arrayOf(networkMeasurement.host, networkMeasurement.ip)),
                documentSize.toLong(),
                networkMeasurement.status,
                networkMeasurement.dnsLookupTime,
                networkMeasurement.connectTime,
                networkMeasurement.firstByteTime,
                networkMeasurement.cdnRequestId,
                networkMeasurement.cdnPop,
                networkMeasurement.cacheStatus,
                networkMeasurement.bufferSizes,
                networkMeasurement.bufferTimes
            )
            // session.listener is this task, so this stores the result on the task itself, records
            // STOP and releases the latch.
            session.listener?.let {
                it.throughputDownloadResult = finalResult
                it.recordEvent("STOP")
                it.completionLatch.countDown()
            }
        }
            // Both branches have already counted down on this thread when the listener is set, so
            // this returns at once.
            completionLatch.await()
            val listener = this.resultListener
            if (listener != null) {
                val testName = this.testName
                val result = this.throughputDownloadResult
                // onResult and onComplete each get their own createRecord call, so each record has
                // its own timestamp and testId() value, and onComplete's record is built after
                // finish.
                listener.onResult(testName, createRecord(result, eventRecorder.toJson()))
            }

            super.finish(taskId)
            throughputDownloadResult.toString()
            createRecord(throughputDownloadResult, eventRecorder.toJson()).also {
                this.resultListener?.onComplete(this.testName, it)
            }
        }

/**
 * The status is CONNECTION_CHANGED whenever networkChanged is true, overriding any status in the
 * result. Buffer lists are encoded by NetUtils.encodeList and stay null when absent.
 */
fun createRecord(result: ThroughputDownloadResult, events: String): ThroughputRecord {
        result.toString()
        val encodedBufferSizes = result.bufferSizes?.let { NetUtils.encodeList(it) }
        val encodedBufferTimes = result.bufferTimes?.let { NetUtils.encodeList(it) }
        val testId = testId()
        return ThroughputRecord(
            testId,
            jobGroupId,
            taskName,
            System.currentTimeMillis(),
            dataEndpoint,
            testName,
            result.speed,
            result.speedTrimmed,
            result.hostAndIp,
            result.cdnRequestId,
            result.size,
            if (networkChanged) ResultStatus.CONNECTION_CHANGED.code else result.status,
            result.dnsTime,
            result.connectTime,
            result.firstByteTime,
            result.cdnPop,
            result.cacheStatus,
            encodedBufferSizes,
            encodedBufferTimes,
            events
        )
    }
}
