/*
 * Flattens a throughput download result into a string-keyed map. Speed, test size, status, DNS
 * lookup and first-byte timing fields are always written, while test server, diagnostics, edge
 * location, cache header, download times, cumulative bytes and events appear only when non-null.
 */
package com.cyleren

internal class ThroughputDownloadMapper : Converter2<ThroughputDownloadResult> {
    override fun toMap(input: ThroughputDownloadResult): MutableMap<String, Any> =
        HashMap<String, Any>().apply {
            put("THROUGHPUT_DOWNLOAD_SPEED", input.downloadSpeed)
            put("THROUGHPUT_DOWNLOAD_SPEED_TEST_BYTES_ONLY", input.downloadSpeedTestBytesOnly)
            // A null optional value leaves its key out of the map instead of storing null.
            input.testServer?.let { put("THROUGHPUT_DOWNLOAD_TEST_SERVER", it) }
            input.awsDiagnostic?.let { put("THROUGHPUT_DOWNLOAD_AWS_DIAGNOSTIC", it) }
            put("THROUGHPUT_DOWNLOAD_TEST_SIZE", input.testSize)
            put("THROUGHPUT_DOWNLOAD_TEST_STATUS", input.testStatus)
            put("THROUGHPUT_DOWNLOAD_DNS_LOOKUP_TIME", input.dnsLookupTime)
            put("THROUGHPUT_DOWNLOAD_TTFA", input.ttfa)
            put("THROUGHPUT_DOWNLOAD_TTFB", input.ttfb)
            input.awsEdgeLocation?.let { put("THROUGHPUT_DOWNLOAD_AWS_EDGE_LOCATION", it) }
            input.awsXCache?.let { put("THROUGHPUT_DOWNLOAD_AWS_X_CACHE", it) }
            input.downloadTimes?.let { put("THROUGHPUT_DOWNLOAD_TIMES", it) }
            input.cumulativeBytes?.let { put("THROUGHPUT_DOWNLOAD_CUMULATIVE_BYTES", it) }
            input.events?.let { put("THROUGHPUT_DOWNLOAD_EVENTS", it) }
        }
}
