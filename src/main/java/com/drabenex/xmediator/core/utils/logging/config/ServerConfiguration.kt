/*
 * Holds an endpoint and token; isValidUrl accepts only http or https URIs with a host, returning
 * false on parse errors.
 */
package com.drabenex.xmediator.core.utils.logging.config

import java.net.URI

class ServerConfiguration(
    bulkEndpoint: String,
    val token: String
) {
    val endpoint: String = bulkEndpoint

    fun isValidUrl(): Boolean = runCatching {
        val url = URI(endpoint)
        (url.scheme == "http" || url.scheme == "https") && !url.host.isNullOrBlank()
    }.getOrDefault(false)
}
