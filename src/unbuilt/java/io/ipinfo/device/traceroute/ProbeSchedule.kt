package io.ipinfo.device.traceroute

/**
 * Stop-aware scheduling state machine for a traceroute.
 *
 * All state advances strictly in terms of the millisecond timestamps passed to [collectDue]
 * and [recordReply]; no real clock is read here.
 *
 * Schedules [maxTtl] x [numberOfProbes] probes in probe-major order (every TTL for probe 0,
 * then every TTL for probe 1, ...), the probe at position `i` of [probes] being due at
 * `startTimeMs + i * intervalMs`.
 *
 * Once a probe elicits an echo reply (reply type 0), [maxTtl] narrows to that probe's TTL;
 * every probe still owed at a larger TTL is never sent.
 *
 * A sent probe whose `sentTimeMs + timeoutMs <= nowMs` with no reply recorded resolves to
 * [ProbeOutcome.TimedOut] instead.
 */
class ProbeSchedule(
    var maxTtl: Int,
    numberOfProbes: Int,
    val startTimeMs: Long,
    val timeoutMs: Long = 1000,
    val intervalMs: Long = 20
) {
    class Probe(val ttl: Int, val probeIndex: Int) {
        var sentTimeMs: Long? = null
        var outcome: ProbeOutcome? = null
    }

    init {
        // probeIndex must fit one decimal digit, 0..9, so ten probes is the ceiling.
        require(numberOfProbes <= 10) {
            "numberOfProbes must be <= 10: the wire sequence packs probeIndex into one base-10 digit."
        }
    }

    /** The full probe grid, in probe-major send order: index 0 is TTL 1 probe 0, then TTL 2 probe 0, etc. */
    val probes: List<Probe> = buildList {
        // With maxTtl 3 and 2 probes the order is (1,0),(2,0),(3,0),(1,1),(2,1),(3,1); position 4
        // is due at start + 80 with the default 20 ms interval.
        for (probeIndex in 0..<numberOfProbes) {
            for (ttl in 1..maxTtl) {
                add(Probe(ttl = ttl, probeIndex = probeIndex))
            }
        }
    }

    // `maxTtl` shrinks mid-run once an echo reply arrives, so the grid is built from the initial
    // value but future probes are filtered by `ttl <= maxTtl` rather than removed from the list.
    private val probesByKey: Map<Int, Probe> = probes.associateBy {
        // recordReply looks probes up by this same key, so a reply's key must be built the same
        // way.
        DigitMath.combine(it.ttl, it.probeIndex)
    }

    /** Index of the next probe that has neither been sent nor skipped. */
    private var nextProbeIndex: Int = 0

    /** The scheduled send time of the probe at [probeIndex] in [probes]. */
    fun scheduledTimeMs(probeIndex: Int): Long = startTimeMs + probeIndex * intervalMs

    /**
     * The earliest absolute time (in ms) at which [collectDue] still has something to report:
     * either the next scheduled send time, or the earliest expected timeout time of a probe that
     * has already been sent but not yet resolved. Null once every probe has resolved or been skipped.
     */
    fun nextDeadlineMs(): Long? {
        // This slot's probe may still be skipped for ttl > maxTtl; collectDue then steps past it
        // without a Send.
        val nextScheduled = if (nextProbeIndex < probes.size) scheduledTimeMs(nextProbeIndex) else null
        val nextTimeout = probes
            .filter { it.outcome == null && it.sentTimeMs != null }
            .minOfOrNull { it.sentTimeMs!! + timeoutMs }
        return listOfNotNull(nextScheduled, nextTimeout).minOrNull()
    }

    /**
     * Records an arriving reply. The caller supplies [key] (see [DigitMath.combine]) to identify
     * which probe this reply belongs to. Returns a single-element list containing the resolved
     * [ProbeEvent.Yield], or an empty list if [key] does not match any probe, the probe was
     * never sent, or it was already resolved.
     *
     * [replyType] 0 marks an echo reply (the destination itself answered, which is terminal —
     * see the class doc).
     */
    fun recordReply(key: Int, replyType: Int, source: String, receivedAtMs: Long): List<ProbeEvent> {
        val probe = probesByKey[key] ?: return emptyList()
        // The first outcome wins: a duplicate reply, or one arriving after the timeout fired,
        // yields nothing.
        if (probe.outcome != null || probe.sentTimeMs == null) return emptyList()

        val outcome = ProbeOutcome.Responded(source = source, rtt = receivedAtMs)
        probe.outcome = outcome

        if (replyType == 0) {
            // minOf keeps the smaller TTL when echo replies arrive from several hops out of order.
            maxTtl = minOf(maxTtl, probe.ttl)
        }

        return listOf(ProbeEvent.Yield(hopNumber = probe.ttl, probeIndex = probe.probeIndex, outcome = outcome))
    }

    /**
     * Advances time to [nowMs]: sends every probe whose scheduled slot has come due (and whose
     * TTL is still within [maxTtl]), and resolves every in-flight probe whose timeout has expired.
     * Probes with `ttl > maxTtl` are skipped silently and never produce a [ProbeEvent.Send].
     */
    fun collectDue(nowMs: Long): List<ProbeEvent> {
        val events = mutableListOf<ProbeEvent>()
        // A single call may both send due probes and expire others; sends are handled before
        // the timeout scan.
        while (nextProbeIndex < probes.size && scheduledTimeMs(nextProbeIndex) <= nowMs) {
            val probe = probes[nextProbeIndex]
            // Advances even for skipped probes, so each slot is considered exactly once.
            nextProbeIndex += 1
            if (probe.ttl > maxTtl) continue

            // The send time is the call time, not the slot: a slot due at 100 collected at 130
            // times out from 130.
            probe.sentTimeMs = nowMs
            events.add(ProbeEvent.Send(hopNumber = probe.ttl, probeIndex = probe.probeIndex))
        }
        // Runs after the sends, so a probe sent in this call expires here only if timeoutMs <= 0.
        for (probe in probes) {
            val sentTimeMs = probe.sentTimeMs
            // Inclusive bound: sent at 100 with timeout 1000, it expires when nowMs reaches 1100.
            if (probe.outcome == null && sentTimeMs != null && sentTimeMs + timeoutMs <= nowMs) {
                val outcome = ProbeOutcome.TimedOut
                probe.outcome = outcome
                events.add(ProbeEvent.Yield(hopNumber = probe.ttl, probeIndex = probe.probeIndex, outcome = outcome))
            }
        }
        return events
    }

    companion object
}
