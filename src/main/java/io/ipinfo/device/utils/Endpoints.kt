/*
 * Holds the IPv4 and IPv6 base URLs; DEFAULT uses the ipinfo.io hosts.
 */
package io.ipinfo.device.utils

import java.net.URL

class Endpoints(val baseURL: URL, val ipv6BaseURL: URL) {
    companion object {
        val DEFAULT = Endpoints(URL("https://ipinfo.io"), URL("https://v6.ipinfo.io"))
    }
}
