package io.ipinfo.device.traceroute

import kotlin.time.Duration

/**
 * The per-probe outcome stored in Probe.
 */
sealed interface ProbeResult {
    /** Probe timed out — no reply before the timeout elapsed. */
    data object Timeout : ProbeResult

    /**
     * A reply was received.
     *
     * @property address the IP address of the responder.
     * @property rtt round-trip time of the probe.
     */
    data class Response(val address: String, val rtt: Duration) : ProbeResult
}
