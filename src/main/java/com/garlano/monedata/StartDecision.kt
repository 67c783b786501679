package com.garlano.monedata

/**
 * Noop leaves Ixdatra untouched; Stop and Start change its state.
 */
internal sealed interface StartDecision {
    data object Noop : StartDecision
    data class Stop(val reason: StopReason) : StartDecision
    data class Start(val disabledAdapters: List<String>) : StartDecision
}
