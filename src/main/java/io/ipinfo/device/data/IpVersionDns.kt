/*
 * Wraps a DNS resolver and keeps only its IPv4 or only its IPv6 answers, so connections use the
 * requested family; if none match, the returned list is empty.
 */
package io.ipinfo.device.data

import io.ipinfo.device.DataRequest
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import okhttp3.Dns

class IpVersionDns(
    val ipVersion: DataRequest, val delegate: Dns = Dns.SYSTEM
) : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        val addresses = delegate.lookup(hostname)
        return when (ipVersion) {
            DataRequest.V6 -> addresses.filterIsInstance<Inet6Address>()
            DataRequest.V4 -> addresses.filterIsInstance<Inet4Address>()
        }
    }
}
