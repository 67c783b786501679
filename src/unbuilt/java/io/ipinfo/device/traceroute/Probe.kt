package io.ipinfo.device.traceroute

import io.ipinfo.device.models.IPInfo
import java.util.UUID

/**
 * Result of a single traceroute probe.
 *
 * @property traceID  Shared across all probes in the current trace.
 * @property hopNumber Hop this probe targeted.
 * @property index    The [index]-th probe for the hop.
 * @property destination The destination of the probe.
 * @property result   Outcome (see [ProbeResult]).
 * @property ipInfo   IPInfo for the responder's address, if any.
 */
data class Probe(
    val traceID: UUID,
    val hopNumber: Int,
    val index: Int,
    val destination: String,
    val result: ProbeResult,
    val ipInfo: IPInfo? = null,
)
