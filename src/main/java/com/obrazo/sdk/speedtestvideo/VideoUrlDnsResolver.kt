/*
 * Resolves the host part of a URL to an address string on the IO dispatcher and passes it to a
 * callback instead of returning it, giving null when the name lookup fails.
 */
package com.obrazo.sdk.speedtestvideo

import java.net.InetAddress
import java.net.URI
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
Resolves the host of a URL to an IP address.
 */
internal interface VideoUrlDnsResolver {

    suspend fun resolveHost(url: String, callback: (String?) -> Unit)

    class Impl : VideoUrlDnsResolver {

        /**
        Resolve host using android API
         */
        override suspend fun resolveHost(url: String, callback: (String?) -> Unit) {
            val address = withContext(Dispatchers.IO) {
                try {
                    val host = URI.create(url).host
                    val address = InetAddress.getByName(host).hostAddress
                    address
                } catch (e: UnknownHostException) {
                    null
                }
            }
            // This runs after withContext returns, so the callback executes on the caller's
            // context, not on IO.
            callback(address)
        }
    }
}
