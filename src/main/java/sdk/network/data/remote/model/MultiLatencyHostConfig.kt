/*
 * Describes one latency target host, with switches for the probes and address families to use.
 */
package sdk.network.data.remote.model

import androidx.annotation.Keep

/**
 * With all defaults, only IPv4 is enabled, on port 443, and every probe switch is off.
 */
@Keep
data class MultiLatencyHostConfig(
    val uniqueId: String? = null,
    val url: String = "",
    val port: Int = 443,
    val runIPv4: Boolean = true,
    val runIPv6: Boolean = false,
    val runTraceroute: Boolean = false,
    val runTcpConnect: Boolean = false,
    val runOsDefault: Boolean = false,
    val runPing: Boolean = false,
)
