/*
 * Carries a list of IP strings, a list of TTL seconds and an optional minimum TTL, which toString
 * prints under another label.
 */
package sdk.network

data class DnsAnswers(
    val ips: List<String>,
    val ttlSeconds: List<Int>,
    val minTtlSeconds: Long?
) {
    override fun toString(): String =
        "ParsedDnsResponse(ips=$ips, ttlSeconds=$ttlSeconds, minTtlSeconds=$minTtlSeconds)"
}
