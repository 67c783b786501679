/*
 * Pairs a DnsResult with a Boolean isIpv6 flag as one immutable value.
 */
package sdk.network

import sdk.data.model.network.DnsResult

data class OsDefaultDnsResult(val dnsResult: DnsResult, val isIpv6: Boolean)
