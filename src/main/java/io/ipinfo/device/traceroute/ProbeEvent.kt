package io.ipinfo.device.traceroute

/**
 * Event produced by the [ProbeSchedule]: [probeFlow] sends a probe for
 * each [Send] and emits each [Yield].
 */
sealed interface ProbeEvent {
    /** The runner should send a probe for [hopNumber] / [probeIndex]. */
    data class Send(val hopNumber: Int, val probeIndex: Int) : ProbeEvent {
        /** Sequence number sent with the probe, combining hop and probe index. */
        val sequence get() = DigitMath.combine(hopNumber, probeIndex)
    }

    /**
     * The probe for [hopNumber] / [probeIndex] finished, with [outcome]
     * describing what happened.
     */
    data class Yield(
        val hopNumber: Int,
        val probeIndex: Int,
        val outcome: ProbeOutcome,
    ) : ProbeEvent
}
