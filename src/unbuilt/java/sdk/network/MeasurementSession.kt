/*
 * Measures each configured web-browsing target in turn and builds one WebBrowsingUrlResult per
 * URL, then wraps them all in a WebBrowsingResult. measureTargets runs the loop: for each target
 * it calls measureUrl, reads the address and the connectivity, Wi-Fi, mobile, location and sensor
 * data from collectionManager, and passes everything to buildUrlResult in the companion object.
 * buildUrlResult derives offsets, totals and windowed byte counts from the per-resource timings.
 * measureAll runs measureTargets and drops both its result and any exception.
 */
package sdk.network

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.coroutineScope
import sdk.data.model.ConnectivityType
import sdk.data.model.location.LocationSnapshot
import sdk.data.model.mobile.MobileSnapshot
import sdk.data.model.network.NetworkInfo
import sdk.data.model.stats.TestExecutionResult
import sdk.data.model.time.TrueTime
import sdk.data.model.webbrowsing.ResourceMeasurement
import sdk.data.model.webbrowsing.ResourceType
import sdk.data.model.webbrowsing.ResourceTypeStat
import sdk.data.model.webbrowsing.WebBrowsingResult
import sdk.data.model.webbrowsing.WebBrowsingUrlResult
import sdk.data.model.wifi.WiFiSnapshot
import sdk.network.data.manager.CollectionManager
import sdk.network.data.remote.webbrowsing.WebBrowsingBlockConfig
import kotlin.math.max

class MeasurementSession(
    private val appContext: Context,
    private val identityManager: IdentityManager,
    private val dbHelper: CrowdDatabaseHelper,
    private val collectionManager: CollectionManager,
    private val usageCollector: DeviceStateReader,
    private val systemInfoCollector: SystemInfoCollector,
    private val permissionCollector: PermissionsReader = PermissionsReader
) {
    suspend fun measureTargets(
        config: WebBrowsingBlockConfig
    ): WebBrowsingResult {
        // An empty target list returns a failed result at once, without calling collectionManager.
        if (config.targetUrls.isEmpty()) return WebBrowsingResult.failed()
        val urlResults = mutableListOf<WebBrowsingUrlResult>()
        for (target in config.targetUrls) {
            // Each target is measured in its own coroutine scope
            val result = coroutineScope {
                val measure = measureUrl(target.url, config)

                // Arguments are evaluated in order, so the address lookup and every snapshot
                // getter run after measureUrl returns. The Wi-Fi, mobile and location getters are
                // each called twice, once for the before parameter and once for the after
                // parameter.
                buildUrlResult(
                    target.url,
                    measure,
                    collectionManager.resolveAddressForUrl(target.url),
                    config,
                    collectionManager.getCurrentConnectivityType(),
                    collectionManager.getOtherConnectivityType(),
                    collectionManager.getWiFiSnapshot(),
                    collectionManager.getWiFiSnapshot(),
                    collectionManager.getMobileSnapshot(),
                    collectionManager.getMobileSnapshot(),
                    collectionManager.getLocationSnapshot(),
                    collectionManager.getLocationSnapshot(),
                    collectionManager.collectImu(),
                    collectionManager.collectProximity(),
                    "",
                    ""
                )
            }

            urlResults.add(result)
        }

        // One completed URL is enough. For example, three targets with only one completed still
        // give SUCCESS.
        val overallResult = if (urlResults.any { it.completed }) TestExecutionResult.SUCCESS
        else {
            TestExecutionResult.FAILED_EXECUTION
        }
        return WebBrowsingResult(urlResults, overallResult)
    }

    suspend fun measureAll(
        config: WebBrowsingBlockConfig,
        trueTime: TrueTime,
        networkInfo: NetworkInfo
    ) {
        coroutineScope {

            try {
                // Any Exception from measuring is caught and ignored, and the WebBrowsingResult is
                // not returned, so callers learn only that the call finished.
                measureTargets(config)
            } catch (_: Exception) {
            }
        }
    }

    private suspend fun measureUrl(
        url: String,
        config: WebBrowsingBlockConfig
    ): MeasureUrlResult2 {
        return MeasureUrlResult2()
    }

    companion object {
        /**
         * Pure computation over its arguments. The two trailing strings go to the CsvPointer
         * fields unchanged.
         */
        private fun buildUrlResult(
            urlTarget: String,
            measure: MeasureUrlResult2,
            moduleIp: String,
            config: WebBrowsingBlockConfig,
            currentConnectivityType: ConnectivityType,
            otherConnectivityType: ConnectivityType,
            wiFiSnapshot: WiFiSnapshot,
            wiFiSnapshot1: WiFiSnapshot,
            mobile: MobileSnapshot,
            mobile1: MobileSnapshot,
            location: LocationSnapshot,
            location1: LocationSnapshot,
            imu: List<Any>,
            proximity: List<Any>,
            s: String,
            s1: String
        ): WebBrowsingUrlResult {
            val normalized = measure.resources
            val navDnsMs = measure.navDnsMs
            val navTcpMs = measure.navTcpMs
            val navTlsMs = measure.navTlsMs
            val navResponseMs = measure.navResponseMs
            val navConnectMs = measure.navConnectMs

            // Resources with a negative ttfbMs are left out when choosing the start point.
            val positiveTtfbResources = normalized.filter { it.ttfbMs >= 0L }
            // The earliest absolute first-byte time is requestStartMs + ttfbMs. For example,
            // (start 100, ttfb 50) and (start 120, ttfb 10) give min(150, 130) = 130.
            val mainResourceAbsStartMs =
                positiveTtfbResources.minOfOrNull { it.requestStartMs + it.ttfbMs }
            // Falls back to navigationStartMs when no resource has a non-negative TTFB, which
            // includes an empty list.
            val t0AbsMs = mainResourceAbsStartMs ?: measure.navigationStartMs
            // End of the fixed-time window. For example, t0 = 130 with a 2000 ms window gives
            // 2130.
            val tMeasureUntilAbsMs = t0AbsMs + config.fixedTimeMeasurementWindowMs

            // Despite its name, this returns bytes rather than a duration. A resource that ends
            // inside the window counts in full, one that starts at or after the window end counts
            // zero, and one that straddles the end is prorated linearly by time.
            fun overlapDurationMs(rs: ResourceMeasurement): Long {
                if (rs.responseEndMs <= tMeasureUntilAbsMs) return rs.transferSizeBytes.coerceAtLeast(
                    0L
                )
                if (rs.requestStartMs >= tMeasureUntilAbsMs) return 0L
                // Clamping the duration to at least 1 ms keeps the division below from dividing by
                // zero or a negative value.
                val total = (rs.responseEndMs - rs.requestStartMs).coerceAtLeast(1L)
                val overlap = (tMeasureUntilAbsMs - rs.requestStartMs).coerceAtLeast(0L)
                // Multiplying before dividing keeps precision in Long arithmetic. For example,
                // 1000 bytes over 2000 to 2400 with the window ending at 2130 gives 1000 * 130 /
                // 400 = 325.
                return rs.transferSizeBytes.coerceAtLeast(0L) * overlap / total
            }

            val totalBytesAtFixedTime = normalized.sumOf { overlapDurationMs(it) }

            var cumulative = 0L
            // Stays -1 when the cumulative bytes never reach the target.
            var timeToReachTargetMs = -1L

            // Resources are taken in order of completion time, with the smaller transfer first on
            // ties.
            for (rs in normalized
                .sortedWith(
                    compareBy<ResourceMeasurement> { it.responseEndMs }
                        .thenBy { it.transferSizeBytes }
                )
            ) {
                cumulative += rs.transferSizeBytes.coerceAtLeast(0L)
                // For example, sizes 300 and 500 against a 700-byte target reach it on the second
                // resource. The time is that resource's responseEndMs - t0, which can be negative
                // if it finished before t0. A target of zero or less is met by the first resource.
                if (cumulative >= config.fixedDataMeasurementTargetBytes) {
                    timeToReachTargetMs = (rs.responseEndMs - t0AbsMs)
                    break
                }
            }

            // Only the types that are present get an entry, keyed by the enum name.
            val resourceTypeStats: List<ResourceTypeStat> = normalized
                .groupingBy { it.type }
                .eachCount()
                .map { (type: ResourceType, cnt: Int) ->
                    ResourceTypeStat(type = type.name, cnt = cnt)
                }
            // URLs whose host is null, or whose parsing throws, are dropped before distinct hosts
            // are counted.
            val uniqueHossCount = normalized.mapNotNull { r ->
                runCatching { Uri.parse(r.url).host }.getOrNull()
            }.toSet().size
            val bytesDownloaded = normalized.sumOf { it.transferSizeBytes.coerceAtLeast(0L) }
            // Negative phase timings are treated as zero. The offsets are cumulative: dns 20, tcp
            // -1, tls 30 give 20, 20, 50.
            val dnsOffset = max(0L, navDnsMs)
            val tcpOffset = dnsOffset + max(0L, navTcpMs)
            val tlsOffset = tcpOffset + max(0L, navTlsMs)
            // With the offsets above, pageLoadMs 400 gives 350. A pageLoadMs of zero or less gives
            // -1.
            val timeToFirstResponseMs = if (measure.pageLoadMs > 0L)
                (measure.pageLoadMs - tlsOffset).coerceAtLeast(0L)
            else -1L
            // The span runs from the earliest first byte to the latest responseEndMs. It is -1
            // when no resource had a usable TTFB or the last end is not after that start.
            val totalDownloadDurationMs =
                if (mainResourceAbsStartMs != null && normalized.isNotEmpty()) {
                    val lastResponseEnd = normalized.maxOfOrNull { it.responseEndMs } ?: -1L
                    if (lastResponseEnd > mainResourceAbsStartMs) lastResponseEnd - mainResourceAbsStartMs
                    else -1L
                } else -1L

            return WebBrowsingUrlResult(
                uniqueId = config.uniqueId,
                url = urlTarget,
                effectiveUrl = measure.finalUrl,
                ipAddress = moduleIp,
                ipVersion = when {
                    moduleIp.isEmpty() -> -1
                    moduleIp.contains(':') -> 6
                    else -> 4
                },
                success = measure.completed,
                bytesDownloaded = bytesDownloaded,
                startDelay = measure.pageLoadMs,
                ttfb = timeToFirstResponseMs,
                loading = navConnectMs,
                totalDuration = totalDownloadDurationMs,

                dnsLatency = navDnsMs,
                connectionLatency = navTcpMs,
                tlsHandshakeLatency = navTlsMs,
                httpResponseLatency = navResponseMs,
                serviceDelay = navTcpMs,
                uniqueHostCount = uniqueHossCount,

                resourcesFound = normalized.size,
                resourceErrors = normalized.count { it.httpStatusCode in 400 until 600 },
                partialBytesAtFixedTime = totalBytesAtFixedTime,

                timeToReachTargetMs = timeToReachTargetMs,

                resourceTypeStats = resourceTypeStats,

                connectivityType = currentConnectivityType,
                otherConnectivityType = otherConnectivityType,
                wifi_before = wiFiSnapshot,
                wifi_after = wiFiSnapshot1,
                mobile_before = mobile,
                mobile_after = mobile1,
                location_before = location,
                location_after = location1,
                CsvPointer = s,
                CsvPointerLocation = s1,
                error = measure.error,
                imu = imu,
                proximity = proximity
            )
        }
    }
}
