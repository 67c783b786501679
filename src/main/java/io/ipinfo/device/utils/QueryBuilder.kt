package io.ipinfo.device.utils

import android.net.Uri

/**
 * Builds a query string from headers and device ID, adding a signature.
 * Entries with a null value are left out.
 */
fun buildQueryString(params: Map<String, String?>, deviceId: String): String {
    val bodyMap = params.toMutableMap()
    // Overwrites any header also named device_id.
    bodyMap["device_id"] = deviceId

    val queryString = bodyMap.mapNotNull { (k, v) ->
        v?.let { "$k=${Uri.encode(it)}" }
    }.joinToString("&")

    // The hash covers the encoded query exactly as joined, so key order and encoding must match.
    val h = HashUtils.sha1Prefix(queryString + ConfigHolder.getCurrentValue(), 10)
    return "$queryString&h=${Uri.encode(h)}"
}
