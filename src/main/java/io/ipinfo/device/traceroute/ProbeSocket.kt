package io.ipinfo.device.traceroute

import kotlin.time.Duration

/**
 * The minimal interface [probeFlow] needs to drive a live traceroute:
 * sends probes and returns the replies read from the socket.
 */
interface ProbeSocket {
    /** Sends a probe with TTL [hopNumber] and the given [sequence].
     *  @throws IllegalStateException on send failure. */
    fun send(hopNumber: Int, sequence: Int)

    /** Waits up to [timeoutMillis] for the next reply. Returns null
     *  if no reply was read. */
    fun receive(timeoutMillis: Long): Reply?

    /** A reply observed on the socket. The [sequence] is the combined
     *  `(hop, probeIndex)` value the probe was sent with. */
    data class Reply(
        val sequence: Int,
        val type: Int,
        val source: String,
        val rtt: Duration,
    )
}
