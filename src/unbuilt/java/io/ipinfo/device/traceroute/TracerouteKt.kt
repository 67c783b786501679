/*
 * Exposes a traceroute as a cold Flow of probe events and turns resolved probe outcomes into Probe
 * records. Each collection opens a native ICMP socket for the host on the given network. It then
 * drives a ProbeSchedule, started at the current monotonic time, through ProbeFlows.probeFlow and
 * closes the socket when the flow ends.
 */
package io.ipinfo.device.traceroute

import android.net.Network
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

fun traceroute(
    host: String,
    network: Network,
    maxTtl: Int,
    numberOfProbes: Int,
    timeoutMs: Long
): Flow<ProbeEvent> = tracerouteFlow(host, network, maxTtl, numberOfProbes, timeoutMs)

/**
 * Builds a [Probe] record from a [ProbeEvent.Yield], attaching the [ProbeResult]
 * variant matching its outcome.
 */
fun createRequest(event: ProbeEvent.Yield, uuid: UUID, destination: String): Probe {
    val result = when (val outcome = event.outcome) {
        is ProbeOutcome.Responded -> ProbeResult.Response(outcome.source, outcome.rtt)
        ProbeOutcome.TimedOut -> ProbeResult.Timeout
    }
    return Probe(
        traceId = uuid,
        hopNumber = event.hopNumber,
        index = event.probeIndex,
        destination = destination,
        result = result
    )
}

private fun tracerouteFlow(
    host: String,
    network: Network,
    maxTtl: Int,
    numberOfProbes: Int,
    timeoutMs: Long
): Flow<ProbeEvent> = flow {
    // Created inside the flow builder, so each collector gets its own socket.
    val socket = NativeIcmpSocket(host, network)
    try {
        emitAll(
            ProbeFlows.probeFlow(
                schedule = ProbeSchedule(
                    maxTtl = maxTtl,
                    numberOfProbes = numberOfProbes,
                    startTimeMs = nowMillis(),
                    timeoutMs = timeoutMs
                ),
                socket = socket,
                nowMs = ::nowMillis
            )
        )
    } finally {
        // Runs on normal completion, on an exception or on cancellation, so the socket is closed
        // in every case.
        socket.close()
    }
}.flowOn(Dispatchers.IO)

/**
 * Monotonic nanoTime scaled to milliseconds is unaffected by wall-clock changes and is only
 * meaningful as a difference; for example, 2_500_000 ns gives 2 ms.
 */
private fun nowMillis(): Long = System.nanoTime() / 1_000_000
