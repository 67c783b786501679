package io.ipinfo.device.traceroute

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Coroutine-based traceroute driver.
 *
 * Yields raw [ProbeEvent]s in completion order across all hops: probes
 * that the [scheduler] reports as due are sent on [socket], replies are
 * awaited up to the scheduler's next deadline and fed back to it. The
 * flow completes once the scheduler has no pending deadline.
 */
fun probeFlow(
    scheduler: ProbeSchedule,
    socket: ProbeSocket,
    now: () -> Long,
): Flow<ProbeEvent> = flow {
    var nowMs = now()
    // Send all probes that are due to start, yielding their events.
    scheduler.collectDue(nowMs).forEach { send ->
        when (send) {
            is ProbeEvent.Send -> {
                // CancellationException is rethrown so cancelling the collector still stops the
                // flow; other send errors are dropped.
                try {
                    socket.send(send.hopNumber, send.sequence)
                } catch (e: CancellationException) { throw e }
                // Send failures are ignored.
                catch (e: Exception) { /* swallow */ }
            }
            is ProbeEvent.Yield -> emit(send)
        }
    }

    // Wait for at most the next deadline, then process what comes back.
    while (true) {
        // The flow ends only when the scheduler has no pending deadline.
        val deadline = scheduler.nextDeadlineMs() ?: break

        // A deadline already passed polls with zero wait, e.g. deadline 1500 and now 1600 gives 0
        // rather than -100.
        val timeoutMs = (deadline - nowMs).coerceAtLeast(0L)
        val reply = socket.receive(timeoutMs)

        if (reply != null) {
            // Only Yield events from a reply are emitted; no probe is sent for a Send returned
            // here.
            scheduler.recordReply(reply.sequence, reply.type, reply.source, reply.rtt)
                .forEach { reply ->
                    when (reply) {
                        // Sends returned for a reply are ignored.
                        is ProbeEvent.Send -> {}
                        is ProbeEvent.Yield -> emit(reply)
                    }
                }
        }

        // Reread the clock after blocking so due probes and the next timeout account for the time
        // spent waiting.
        nowMs = now()
        scheduler.collectDue(nowMs).forEach { retry ->
            when (retry) {
                is ProbeEvent.Send -> {
                    try { socket.send(retry.hopNumber, retry.sequence) }
                    catch (e: CancellationException) { throw e }
                    catch (e: Exception) { /* swallow */ }
                }
                is ProbeEvent.Yield -> emit(retry)
            }
        }
    }
}
