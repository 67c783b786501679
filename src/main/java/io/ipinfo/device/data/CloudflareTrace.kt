/*
 * Holds one parsed trace result with the time it was created, and turns it into a query string
 * tagged with a device id.
 */
package io.ipinfo.device.data

import io.ipinfo.device.utils.buildQueryString
import java.util.Date
import java.util.concurrent.TimeUnit

data class CloudflareTrace(
    val ip: String, val colo: String, val ts: String, val loc: String, val rtt: String, val createdAt: Date
) {
    fun buildQuery(deviceId: String): String {
        // Age is whole seconds since createdAt, truncated: 2,900 ms elapsed gives "2".
        return buildQueryString(
            params = mapOf(
                "ip" to ip,
                "colo" to colo,
                "ts" to ts,
                "loc" to loc,
                "rtt" to rtt,
                "age" to TimeUnit.SECONDS.convert(Date().time - createdAt.time, TimeUnit.MILLISECONDS).toString()
            ),
            deviceId = deviceId
        )
    }
}
