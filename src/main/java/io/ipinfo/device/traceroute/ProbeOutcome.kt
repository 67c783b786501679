package io.ipinfo.device.traceroute

import kotlin.time.Duration

/**
 * Outcome of a single probe, independent from lookup enrichment.
 *
 * Used inside [ProbeEvent.Yield].
 */
sealed interface ProbeOutcome {
    /** Probe timed out — no reply before the timeout elapsed. */
    data object TimedOut : ProbeOutcome
    /** A reply was received. */
    data class Responded(val source: String, val rtt: Duration) : ProbeOutcome
}
