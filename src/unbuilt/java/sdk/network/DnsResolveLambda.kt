/*
 * Wraps an IPv4 DNS-over-HTTPS lookup of a fixed hostname as a suspend function; invoking it with
 * a null hostname throws.
 */
package sdk.network

import sdk.data.model.network.DnsResult
import sdk.network.data.remote.doh.DnsOverHttpClient
import sdk.network.data.remote.doh.IpVersion

class DnsResolveLambda(
    private val dnsClient: DnsOverHttpClient,
    private val hostname: String?
) : suspend () -> DnsResult {
    override suspend operator fun invoke(): DnsResult = dnsClient.resolve(hostname!!, IpVersion.V4)
}
