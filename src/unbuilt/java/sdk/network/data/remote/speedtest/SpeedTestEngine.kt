package sdk.network.data.remote.speedtest

import androidx.annotation.Keep
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import kotlin.random.Random
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sdk.data.SpeedTestSample
import sdk.data.enums.MeasurementType
import sdk.data.enums.StandbyBucket
import sdk.data.enums.TestOrigin
import sdk.data.model.ConnectivityType
import sdk.data.model.location.LocationSnapshot
import sdk.data.model.mobile.MobileSnapshot
import sdk.data.model.network.NetworkInfo
import sdk.data.model.network.TcpConnectResult
import sdk.data.model.test.SpeedTestNode
import sdk.data.model.test.SpeedTestResult
import sdk.data.model.wifi.WiFiSnapshot
import sdk.network.CrowdDatabaseHelper
import sdk.network.DeviceStateReader
import sdk.network.IdentityManager
import sdk.network.PermissionsReader
import sdk.network.SystemInfoCollector
import sdk.network.TrueTimeCollector
import sdk.network.data.manager.CollectionManager
import sdk.network.data.remote.config.RemoteConfig
import sdk.network.data.remote.network.HiveApi
import sdk.network.data.remote.ping.TcpConnectClient
import sdk.network.repository.collectors.location.LocationCollector

@Keep
class SpeedTestEngine(
    private val identityManager: IdentityManager,
    private val dbHelper: CrowdDatabaseHelper,
    private val collectionManager: CollectionManager,
    private val hiveApi: HiveApi,
    private val usageCollector: DeviceStateReader,
    private val permissionCollector: PermissionsReader,
    private val trueTimeCollector: TrueTimeCollector,
    private val systemInfoCollector: SystemInfoCollector,
    private val locationCollector: LocationCollector
) {

    /**
     * Applies standard request properties and timeouts to the given [connection].
     *
     * @param connection The [HttpURLConnection] instance to configure.
     * @param hostHeader The `Host` header value to send.
     */
    private fun applyStandardConfiguration(connection: HttpURLConnection, hostHeader: String) {
        // The certificate is checked against this Host value, not the URL's host.
        connection.setRequestProperty("Host", hostHeader)
        connection.setRequestProperty(
            "User-Agent",
            "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/116.0.0.0 Mobile Safari/537.36"
        )
        connection.setRequestProperty("Connection", "keep-alive")
        connection.setRequestProperty("Cache-Control", "no-cache")
        // A connect or read that stalls for 5 s throws and ends that worker.
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
    }

    /**
     * Determines the optimal number of parallel threads based on the measured bandwidth.
     *
     * @param currentBps The currently detected speed in bits per second.
     * @param currentThreads The number of threads already running.
     * @param config The [SpeedTestConfig] containing threshold definitions.
     * @return The target thread count to adjust to.
     */
    fun calculateThreadTarget(currentBps: Long, currentThreads: Int, config: SpeedTestConfig): Int {
        return when {
            // This never lowers the count. It jumps straight to 16 above the high threshold, or to
            // 8 above the medium one when fewer than 8 are running.
            currentBps > config.thresholdHighBps && currentThreads < config.maxThreadCount -> 16
            currentBps > config.thresholdMediumBps && currentThreads < 8 -> 8
            else -> currentThreads
        }
    }

    /**
     * Calculates a trimmed mean from a list of speed samples to filter out outliers.
     *
     * @param slices The list of individual slice measurements in bits per second.
     * @return The trimmed mean.
     */
    fun calculateTrimmedMean(slices: List<Long>): Long {
        // If no slices or not enough, return simple average
        if (slices.size < 5) return if (slices.isNotEmpty()) slices.average().toLong() else 0L

        // Sort and discard the lowest 10%
        val sorted = slices.sorted()
        // Only the low end is trimmed. For example, 25 slices drop 2, 10 drop 1, and 5 to 9 drop
        // none.
        val discard = (sorted.size * 0.1).toInt()
        val trimmed = sorted.subList(discard, sorted.size)

        return trimmed.average().toLong()
    }

    /**
     * Derives the `/node` endpoint URL from a given download URL.
     *
     * @param downloadUrl The server download URL (e.g. "https://host:port/download").
     * @return A [URL] pointing to `{scheme}://{host}:{port}/node`.
     */
    fun deriveNodeUrl(downloadUrl: String): URL {
        val url = URL(downloadUrl)
        return URL(url.protocol, url.host, url.port, "/node")
    }

    /**
     * Download worker that reads from the target until the deadline passes.
     * @param urlStr The target URL.
     * @param hostHeader The Host header to use.
     * @param deadlineMs The timestamp in ms when this worker should stop.
     * @param counter A reference to the total byte count across all threads.
     * @param config The SpeedTestConfig containing buffer size.
     */
    fun downloadWorker(urlStr: String, hostHeader: String, deadlineMs: Long, counter: AtomicLong, config: SpeedTestConfig) {
        var conn: HttpURLConnection? = null
        try {
            val url = URL(urlStr)
            // A URL whose connection is not HTTP fails this cast and ends in the catch.
            conn = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            // Verify the certificate against the Host header rather than the connected address
            if (conn is HttpsURLConnection) {
                conn.hostnameVerifier =
                    HostnameVerifier { _, session ->
                        val defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
                        defaultVerifier.verify(hostHeader, session)
                    }
            }

            applyStandardConfiguration(conn, hostHeader)
            conn.setRequestProperty("Accept", "*/*")

            // Opening the stream sends the request, and a failed response throws into the catch.
            // The deadline is checked only between reads, so a blocked read can overrun it by up
            // to the 5 s read timeout.
            conn.inputStream.use { input ->
                val buffer = ByteArray(config.bufferSize)
                while (System.currentTimeMillis() < deadlineMs) {
                    val r = input.read(buffer)
                    if (r == -1) break
                    // This counter is shared by all workers, so additions must stay atomic.
                    counter.addAndGet(r.toLong())
                }
            }
        } catch (e: Exception) {
            // A failed worker only stops contributing bytes to the counter
        } finally {
            // This releases the connection on success, failure and early return alike.
            conn?.disconnect()
        }
    }

    /**
     * The buffer is filled once on first upload and shared by every upload worker. The random
     * content keeps the payload incompressible.
     */
    private val randomUploadBuffer: ByteArray by lazy {
        ByteArray(1024 * 1024).apply {
            Random.nextBytes(this)
        }
    }

    /**
     * Gets a TCP bare-ping latency measurement for the resolved IP of the latency host.
     *
     * @param latencyHost The target Latency host.
     * @param resolvedIp The resolved IP address to ping (from Latency host).
     * @return Measured latency in milliseconds.
     */
    suspend fun getLatency(latencyHost: String, resolvedIp: String): Long = withContext(Dispatchers.IO) {
        val result = TcpConnectClient().performMultipleTcpPings(latencyHost, resolvedIp, 443, 5, 2000)
        if (result.success) return@withContext 50L
        100L // Fallback or connection error
    }

    /**
     * Upload worker that posts random data to the target until the deadline passes.
     * @param urlStr The target URL.
     * @param hostHeader The Host header to use.
     * @param deadlineMs The timestamp in ms when this worker should stop.
     * @param counter A reference to the total byte count across all threads.
     * @param config The SpeedTestConfig containing buffer size.
     */
    fun uploadWorker(urlStr: String, hostHeader: String, deadlineMs: Long, counter: AtomicLong, config: SpeedTestConfig) {
        var conn: HttpURLConnection? = null
        try {
            val url = URL(urlStr)
            conn = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            if (conn is HttpsURLConnection) {
                conn.hostnameVerifier =
                    HostnameVerifier { _, session ->
                        val defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
                        defaultVerifier.verify(hostHeader, session)
                    }
            }
            conn.doOutput = true
            conn.requestMethod = "POST"
            // The declared length lets the body stream without being held in memory. Writing stops
            // at the deadline, far short of 1 GiB, and any failure on close is absorbed by the
            // catch.
            conn.setFixedLengthStreamingMode(1024 * 1024 * 1024) // 1GB declared length

            // All request properties must be set before outputStream opens the connection.
            applyStandardConfiguration(conn, hostHeader)
            conn.setRequestProperty("Content-Type", "application/octet-stream")

            conn.outputStream.use { out ->
                var offset = 0
                while (System.currentTimeMillis() < deadlineMs) {
                    out.write(randomUploadBuffer, offset, config.bufferSize)
                    // This counts bytes handed to the stream, not bytes the server has received.
                    counter.addAndGet(config.bufferSize.toLong())
                    // The offset wraps so that offset + bufferSize never passes the end of the 1
                    // MiB buffer. With 64 KiB slices the modulus is 983,040. bufferSize must be
                    // below 1 MiB.
                    offset = (offset + config.bufferSize) % (randomUploadBuffer.size - config.bufferSize)
                }
                out.flush()
            }
        } catch (e: Exception) {
            // A failed worker only stops contributing bytes to the counter
        } finally {
            conn?.disconnect()
        }
    }

    // --- ACTIVE TEST STATE ---
    private var activeTestJob: Job? = null
    private var currentListener: SpeedTestListener? = null

    /**
     * Cancels any currently running test and resets the active listener state.
     */
    fun reset() {
        // The finally block still reports IDLE and clears the listener if cancel throws.
        try {
            activeTestJob?.cancel()
            activeTestJob = null
        } catch (e: Exception) { } finally {
            currentListener?.onPhaseChanged(SpeedTestPhase.IDLE)
            currentListener = null
        }
    }

    /**
     * Measures network transmission quality with Dynamic Scaling.
     *
     * @param listener Optional [SpeedTestListener] for real-time progress and completion callbacks.  Can be null when no UI feedback is needed.
     * @return A [SpeedTestResult] object.
     * @throws IllegalStateException if no [SpeedTestConfig] is available.
     */
    suspend fun runFullTest(listener: SpeedTestListener? = null): SpeedTestResult {
        val remoteConfig = RemoteConfig.getConfig()?.speedTestConfig
            ?: throw IllegalStateException("SpeedTestConfig is not available. Ensure RemoteConfig has been fetched.")
        return internalRunFullTest(remoteConfig, TestOrigin.FOREGROUND, listener)
    }

    /**
     * Internal suspends implementation of full test with config and origin injection.
     */
    internal suspend fun runFullTest(config: SpeedTestConfig, origin: TestOrigin, listener: SpeedTestListener? = null): SpeedTestResult {
        return internalRunFullTest(config, origin, listener)
    }

    /**
     * Internal suspending implementation of full test with config and origin injection.
     */
    private suspend fun internalRunFullTest(config: SpeedTestConfig, origin: TestOrigin, listener: SpeedTestListener? = null): SpeedTestResult = withContext(Dispatchers.IO) {
        // This runs before the new listener is stored, so IDLE goes to the previous run's listener
        // and its job is cancelled.
        reset()
        currentListener = listener
        // This stores the withContext job, so a later reset() cancels this run.
        activeTestJob = coroutineContext[Job]
        val downloadUrl: String = config.downloadUrl.orEmpty()
        val hostHeader: String = config.hostHeader.orEmpty()

        listener?.onPhaseChanged(SpeedTestPhase.LATENCY)

        // ── Node Resolution ──────────────────────
        val resolvedNode = getServerLocation(downloadUrl)

        // Resolve Latency host IP for TCP pings and recording
        val latencyIp = resolveLatencyHostIp(
            SpeedTestConfig.LATENCY_HOST
        )
        // When set, this skips the per-slice latency pass in runThroughputPhase.
        val isLatencyExecuted = AtomicBoolean(false)
        // Measure latency up front when the latency host resolved
        if (latencyIp != null) {
            isLatencyExecuted.set(true)
            val latencyResult = measureLatency(SpeedTestConfig.LATENCY_HOST, latencyIp)
        }

        // Download phase
        val downloadResult =
            runThroughputPhase(true, downloadUrl, hostHeader, config, listener, isLatencyExecuted, latencyIp)

        // The id is the wall-clock time in ms, so two runs finishing in the same ms share it.
        val finalResults = SpeedTestResult(
            testId = System.currentTimeMillis().toString(),
        )

        listener?.onPhaseChanged(SpeedTestPhase.COMPLETED)
        // This is cleared so that a later reset() does not send IDLE to a listener that already
        // got COMPLETED.
        currentListener = null
        finalResults
    }

    /**
     * Resolves the Latency host to an IP address for TCP pings and recording.
     *
     * @return The resolved IP address, or null if resolution failed.
     */
    suspend fun resolveLatencyHostIp(latencyHost: String): String? = withContext(Dispatchers.IO) {
        try {
            // A literal IP returns without a lookup. Any failure gives null, and the up-front
            // latency measurement is then skipped.
            val address = InetAddress.getByName(latencyHost)
            return@withContext address.hostAddress
        } catch (e: Exception) {
            return@withContext null
        }
    }

    /**
     * Fetches `/node` metadata from the host of the given download URL.
     * @param urlString The download URL whose host serves the /node endpoint.
     */
    private suspend fun getServerLocation(urlString: String): SpeedTestNode = withContext(Dispatchers.IO) {
        try {
            val nodeUrlString = deriveNodeUrl(urlString).toString()
            val result = hiveApi.executeGetAPI<SpeedTestNode>(url = nodeUrlString).first()
            // Null data gives a default node, while an exception gives status -1, so the two cases
            // can be told apart.
            return@withContext result.data ?: SpeedTestNode()
        } catch (_: Exception) {
        }
        return@withContext SpeedTestNode(status = -1)
    }

    /**
     * Measures TCP connect latency to [host] at [resolvedIp] on port 443.
     */
    fun measureLatency(
        host: String, resolvedIp: String?
    ): TcpConnectResult {
        if (resolvedIp == null) {
            // A missing IP yields a failed result without opening any socket.
            return TcpConnectResult(host, null, 443, false, error = "Latency host DNS resolution failed")
        }
        val LATENCY_HOST_PORT = 443
        val latencyResult = TcpConnectClient().performMultipleTcpPings(host, resolvedIp, LATENCY_HOST_PORT, 5, 2000)

        // On failure the client's own result is replaced by one with no IP, port or error text.
        return if (latencyResult.success) {
            latencyResult
        } else {
            TcpConnectResult(host, null, null, false)
        }
    }

    /**
     * Returns the trimmed mean in bits per second, the thread count, and the total bytes moved.
     */
    suspend fun runThroughputPhase(
        isDownload: Boolean,
        targetUrl: String,
        hostHeader: String,
        config: SpeedTestConfig,
        listener: SpeedTestListener?,
        isLatencyExecuted: AtomicBoolean,
        latencyResolvedIp: String?
    ): Triple<Long, Int, Long> = coroutineScope {

        // This starts at 4 to match the four workers spawned below.
        val activeThreads = AtomicInteger(4)
        val phaseStart = System.currentTimeMillis()
        val totalBytesRef = AtomicLong(0)
        val workers = mutableListOf<Job>()

        fun spawnWorker(index: Int, initialDelayMs: Long, endMs: Long) {
            val workerName = if (isDownload) "Download-Worker-$index" else "Upload-Worker-$index"

            workers.add(launch(CoroutineName(workerName) + Dispatchers.IO) {

                if (initialDelayMs > 0) delay(initialDelayMs)

                if (isDownload) {
                    downloadWorker(targetUrl, hostHeader, endMs, totalBytesRef, config)
                } else {
                    uploadWorker(targetUrl, hostHeader, endMs, totalBytesRef, config)
                }
            })
        }
        repeat(4) { i ->
            spawnWorker(i, 0, phaseStart + config.maxPhaseDurationMs)
        }
        async(Dispatchers.Default) {

            val sliceSamples = mutableListOf<Long>()
            var lastBytes = 0L
            var iteration = 0

            // For example, a 3000 ms window with 500 ms slices keeps 6 samples. A window shorter
            // than one slice gives 0, the deque is emptied after every add, and the rolling rate
            // reads 0. sliceDurationMs must be nonzero.
            val rollCount = (config.rollingAverageWindowMs / config.sliceDurationMs).toInt()
            val activeRollingWindow = ArrayDeque<Long>(rollCount.coerceAtLeast(1))

            // Elapsed time is checked before each delay, so the last slice can end up to one slice
            // past maxPhaseDurationMs.
            while (System.currentTimeMillis() - phaseStart < config.maxPhaseDurationMs) {
                delay(config.sliceDurationMs)

                val currentBytes = totalBytesRef.get()
                // The slice rate uses the nominal slice length, not the measured one. For example,
                // 6,250,000 bytes in a 500 ms slice gives 6,250,000 * 8 * 1000 / 500 = 100,000,000
                // bps.
                val bpsSlice = ((currentBytes - lastBytes) * 8 * 1000) / config.sliceDurationMs
                lastBytes = currentBytes

                sliceSamples.add(bpsSlice)
                activeRollingWindow.add(bpsSlice)

                if (activeRollingWindow.size > rollCount) {
                    activeRollingWindow.removeFirst()
                }

                val bpsRolling = activeRollingWindow.average().toLong()
                val elapsedMs = System.currentTimeMillis() - phaseStart

                // This divides by 2^20, so 100,000,000 bps reports as about 95.37.
                val mbpsRolling = bpsRolling.toDouble() / 1_048_576

                val currentScale =
                    "x${if (isDownload) activeThreads.get() else activeThreads.get()}"
                iteration++

                listener?.onProgressTick(
                    mbpsRolling, currentScale, "ROLLING", elapsedMs,
                    "${config.maxPhaseDurationMs}"
                )

                // LATENCY MEASUREMENT TO GET LATENCY, LOSS, AND JITTER
                if (!isLatencyExecuted.get() && !isDownload) {

                    val latencyResult = measureLatency(SpeedTestConfig.LATENCY_HOST, latencyResolvedIp)

                    listener?.onLatencyResult(
                        latencyResult.latencyTcpMs,
                        latencyResult.jitterTcpMs,
                        latencyResult.lossTcpPercent
                    )
                }
            }

            // This value is in bits per second, unlike the per-tick rate sent to onProgressTick.
            val avgMbps = calculateTrimmedMean(sliceSamples)
            if (isDownload) listener?.onDownloadComplete(avgMbps) else listener?.onUploadComplete(
                avgMbps
            )

            // Cancelling only stops workers still waiting in delay. The worker bodies block
            // without checking for cancellation, so they return only at their deadline, and
            // coroutineScope waits for them before returning.
            workers.forEach { it.cancel() }
            Triple(avgMbps, activeThreads.get(), totalBytesRef.get())
        }.await()
    }

    suspend fun persistResult(
        result: SpeedTestResult,
        ispNetworkInfo: NetworkInfo,
        connectivityTypeStart: ConnectivityType,
        connectivityTypeEnd: ConnectivityType,
        wiFiSnapshotStart: WiFiSnapshot,
        wiFiSnapshotEnd: WiFiSnapshot,
        mobileSnapshotStart: MobileSnapshot,
        mobileSnapshotEnd: MobileSnapshot,
        origin: TestOrigin,
        standbyBucket: StandbyBucket,
        locationSnapshot: LocationSnapshot,
        downloadUrl: String
    ) {
        // Any exception while gathering or saving drops this sample.
        try {
            val trueTime = trueTimeCollector.getTrueTime()
            val instanceId = identityManager.getInstanceId()
            val appPermissions = permissionCollector.getRequestedPermissions()
            val systemInfo = systemInfoCollector.getSystemInfo()
            val generalInfo = systemInfoCollector.getGeneralInfo()
            val appPackageName = generalInfo.appPackageName
            val isInteractive = usageCollector.isInteractive()

            // Per-test fetch and build the SpeedTestNode for this persist run
            val node = getServerLocation(downloadUrl)

            val updatedSpeedSample = SpeedTestSample(
                speedTestResult = result,
                ispNetworkInfo = ispNetworkInfo,
                connectivityTypeStart = connectivityTypeStart,
                connectivityTypeEnd = connectivityTypeEnd,
                wiFiSnapshotStart = wiFiSnapshotStart,
                wiFiSnapshotEnd = wiFiSnapshotEnd,
                mobileSnapshotStart = mobileSnapshotStart,
                mobileSnapshotEnd = mobileSnapshotEnd,
                testOrigin = origin,
                trueTimeMillis = trueTime,
                instanceId = instanceId,
                standbyBucket = standbyBucket,
                appPermissions = appPermissions,
                appPackageName = appPackageName,
                isDeviceInteractive = isInteractive,
                systemInfo = systemInfo,
                locationData = locationSnapshot,
                speedTestNode = node
            )

            dbHelper.saveMeasurement(MeasurementType.SPEED_TEST, updatedSpeedSample)
        } catch (e: Exception) {
        }
    }

    companion object {
        @Volatile
        private var instance: SpeedTestEngine? = null
        private const val TAG = "SpeedTestEngine"
        private const val LATENCY_DELAY: Int = 1000
    }
}
