/*
 * Runs one speed test end to end: it publishes the current job and listener on the engine, takes
 * connectivity, Wi-Fi, cellular, IP and DNS snapshots, then resolves the download host over
 * DNS-over-HTTPS, measures latency and runs the download and upload phases through the engine.
 * Afterwards it takes the same snapshots again, classifies throughput and persists the result only
 * when the connectivity type did not change and throughput did not fully fail. Early failures
 * return placeholder results with sentinel numbers. Cancellation is checked between phases and
 * rethrown rather than turned into a result.
 */
package sdk.network

import java.net.URL
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import sdk.data.enums.TestOrigin
import sdk.data.model.ConnectivityInfo
import sdk.data.model.ConnectivityType
import sdk.data.model.network.DnsResult
import sdk.data.model.test.SpeedTestResult
import sdk.data.model.test.ThroughputStatus
import sdk.network.data.remote.config.RemoteConfig
import sdk.network.data.remote.doh.DnsOverHttpClient
import sdk.network.data.remote.model.PrivacyConfig
import sdk.network.data.remote.speedtest.SpeedTestConfig
import sdk.network.data.remote.speedtest.SpeedTestEngine
import sdk.network.data.remote.speedtest.SpeedTestListener
import sdk.network.data.remote.speedtest.SpeedTestPhase

/**
 * Orchestrates the full speed-test pipeline for one call.
 */
internal class SpeedTestRunner2(
    private val engine: SpeedTestEngine,
    private val config: SpeedTestConfig,
    private val origin: TestOrigin,

    private val listener: SpeedTestListener?,
) {
    /**
     * Swallows log messages; it is passed as the message callback to the IP info fetch and the DNS
     * lookup, so their messages are dropped.
     */
    private fun ignore(msg: String) {}
    /**
     * Returns null when the connectivity type differs before and after the test, otherwise a
     * result, including the placeholder results for DNS, latency or unexpected failures.
     */
    suspend fun run(scope: CoroutineScope): SpeedTestResult? {
        // Each flag is handed to one throughput phase as its phaseSuccessFlag.
        val downloadSuccess = AtomicBoolean(false)
        val uploadSuccess = AtomicBoolean(false)

        // Publishes the running job and listener on the engine; the finally block clears both on
        // every exit, including early returns and rethrown cancellation.
        engine.activeTestJob = scope.coroutineContext[Job]
        engine.currentListener = listener
        listener?.onPhaseChanged(SpeedTestPhase.IDLE)

        // Location
        val locationData = engine.locationCollector.getLocationSnapshot()

        // IP masking config
        val privacyConfig = RemoteConfig.config?.privacyConfig ?: PrivacyConfig()

        // A failed connectivity read falls back to NONE so the test still runs; if the post-test
        // read then reports WIFI, the types differ and run returns null.
        val preConnectivity = try {
            engine.collectionManager.getConnectivityInfo()
        } catch (e: Exception) {
            ConnectivityInfo(ConnectivityType.NONE)
        }

        val preWifiInfo = engine.collectionManager.collectWiFiInfo()

        val preCellInfo = engine.collectionManager.collectMobileSnapshot()

        // Public IP info is fetched only on Wi-Fi and masked with the privacy config, which falls
        // back to a default PrivacyConfig when the remote config has none; on other types, or when
        // the fetch returns null, it stays null.
        val preIpInfo = if (preConnectivity.type == ConnectivityType.WIFI) {
            NetworkInfoFetcher.fetchNetworkInfo{msg-> ignore(msg)}?.let { ipInfo ->
                IpMasking.maskIpAddress(ipInfo, privacyConfig)
            }
        } else null

        // Captured before the try, so natIps also appears in every error result, while dnsServers
        // appears only in the final result.
        val dnsServers = engine.collectionManager.connectivityCollector.getCurrentDnsServers()
        val natIps = engine.collectionManager.connectivityCollector.getCurrentNatIps()

        // Any non-cancellation Exception in here, such as a malformed download or upload URL, ends
        // in the catch-all result with -1 in its first two fields.
        try {
            val downloadUrl = URL(config.downloadUrl)
            val uploadUrl = URL(config.uploadUrl)
            // The download host is used both for the DoH lookup and the download phase; the upload
            // phase uses the upload URL's own host.
            val host = downloadUrl.host
            val dohClient = DnsOverHttpClient()

            // DNS via DoH
            val dnsResult: DnsResult = withContext(Dispatchers.IO) {
                // Resolution runs on the IO dispatcher because it performs network I/O.
                resolveDnsWithCloudflare(dohClient, host,{
                    msg -> ignore(msg)
                })
            }

            // A failed lookup stops the test before latency, with zero numbers and status
            // DNS_FAILED.
            if (!dnsResult.success) {
                listener?.onPhaseChanged(SpeedTestPhase.ERROR)
                return SpeedTestResult(
                    0L, 0L, 0L, 0L, false, ThroughputStatus.DNS_FAILED, emptyList(), emptyList(),
                    tcpConnectionLatencyResults = emptyList(),
                    currentDnsServers = emptyList(),
                    natIps = natIps
                )
            }

            // Throws CancellationException if the scope was cancelled, which the catch block
            // rethrows.
            scope.ensureActive()

            // Resolved once and shared by the latency measurement and both throughput phases.
            val serverIp = engine.resolveLatencyHostIp(config.latencyHost)

            // Latency
            listener?.onPhaseChanged(SpeedTestPhase.LATENCY)
            val latencyResult = engine.measureLatency(config.latencyHost, serverIp)
            val rawAvgLatency = latencyResult.avgMs
            val rawJitter = latencyResult.jitterMs

            // A latency failure is marked by -1 in the first field and a null status, which sets
            // it apart from the DNS failure's zeros.
            if (!latencyResult.success) {
                listener?.onPhaseChanged(SpeedTestPhase.ERROR)
                return SpeedTestResult(
                    -1L, 0L, 0L, 0L, false, null, emptyList(), emptyList(),
                    tcpConnectionLatencyResults = emptyList(),
                    currentDnsServers = emptyList(),
                    natIps = natIps
                )
            }

            scope.ensureActive()

            // Download
            listener?.onPhaseChanged(SpeedTestPhase.DOWNLOAD)

            // Each phase returns a triple of speed, throughput samples and average DNS time.
            val (rawDownload, dlSamples, dnsAvgDownload) = engine.runThroughputPhase(
                isDownload = true,
                initialUrl = config.downloadUrl,
                host = host,
                config = config,
                listener = listener,
                phaseSuccessFlag = downloadSuccess,
                serverIp = serverIp
            )

            scope.ensureActive()

            // Upload
            listener?.onPhaseChanged(SpeedTestPhase.UPLOAD)
            val (rawUpload, ulSamples, dnsAvgUpload) = engine.runThroughputPhase(
                isDownload = false,
                initialUrl = config.uploadUrl,
                host = uploadUrl.host,
                config = config,
                listener = listener,
                phaseSuccessFlag = uploadSuccess,
                serverIp = serverIp
            )

            // --- Post-test snapshots ---
            val postConnectivity = try {
                engine.collectionManager.getConnectivityInfo()
            } catch (e: Exception) {
                ConnectivityInfo(ConnectivityType.NONE)
            }

            val postWifiInfo = engine.collectionManager.collectWiFiInfo()

            val postCellInfo = engine.collectionManager.collectMobileSnapshot()

            val standbyBucket = DeviceStateReader.getStandbyBucket()

            // Throughput status
            val throughputStatus = when {
                rawDownload > 0 && rawUpload > 0  -> ThroughputStatus.BOTH_SUCCESS
                rawDownload > 0                   -> ThroughputStatus.DOWNLOAD_ONLY
                rawUpload > 0                     -> ThroughputStatus.UPLOAD_ONLY
                else                              -> ThroughputStatus.FAILED
            }

            // success is true here even when the status is FAILED.
            val finalResult = SpeedTestResult(
                tcpConnectAvg = rawAvgLatency,
                jitter = rawJitter,
                downloadSpeed = rawDownload,
                uploadSpeed = rawUpload,
                success = true,
                throughputStatus = throughputStatus,
                downloadThroughput = dlSamples,
                uploadThroughput = ulSamples,
                dnsOverHttpResult = dnsResult,
                tcpConnectionLatencyResults = latencyResult.latencies,
                dnsAvgDownload = dnsAvgDownload,
                dnsAvgUpload = dnsAvgUpload,
                currentDnsServers = dnsServers,
                natIps = natIps
            )

            // Drop if connectivity changed mid-test
            if (preConnectivity.type != postConnectivity.type) return null
            // Failed tests are returned without being persisted
            if (finalResult.throughputStatus == ThroughputStatus.FAILED) return finalResult

            // Reached only when the connectivity type is unchanged and the status is not FAILED;
            // pre- and post-test snapshots are stored side by side.
            engine.persistResult(
                result = finalResult,
                ipInfo = preIpInfo,
                preType = preConnectivity.type,
                postType = postConnectivity.type,
                preWifiInfo = preWifiInfo,
                postWifiInfo = postWifiInfo,
                preCellInfo = preCellInfo,
                postCellInfo = postCellInfo,
                origin = origin,
                standbyBucket = standbyBucket,
                locationData = locationData,
                downloadUrl = config.downloadUrl
            )

            // Only this path notifies the listener of completion; the null return and the FAILED
            // return send no final phase.
            listener?.onPhaseChanged(SpeedTestPhase.COMPLETED)
            listener?.onTestFinished(finalResult)

            return finalResult

        } catch (e: Exception) {
            // On the JVM, coroutine cancellation uses this exception type, so rethrowing it lets
            // cancellation propagate instead of producing a result.
            if (e is CancellationException) throw e
            return SpeedTestResult(
                -1L, -1L, 0L, 0L, false, null, emptyList(), emptyList(),
                tcpConnectionLatencyResults = emptyList(),
                currentDnsServers = emptyList(),
                natIps = natIps
            )
        } finally {
            engine.activeTestJob = null
            engine.currentListener = null
        }
    }
}
