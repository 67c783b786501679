package io.cloudx.sdk.internal.httpclient

import java.net.InetAddress

/** One way of turning a host name into its addresses; throws when it cannot. */
fun interface HostResolver {
    fun resolve(hostname: String): List<InetAddress>
}

/** A named step of [CloudXResilientDns]'s resolver chain. */
data class ResolverRung(val name: String, val resolver: HostResolver)

/** What [DnsHealthProbe] concludes about the system resolver. */
internal enum class ResolverVerdict { HEALTHY, UNKNOWN, SUSPECT_SLOW, SUSPECT_FAILED, SUSPECT_DISJOINT }
