/*
 * Exposes a timer's lifecycle state and a way to cancel it.
 */
package com.obrazo.sdk.speedtestvideo

interface SimpleTimer {
    enum class State {
        Active,
        Completed,
        Cancelled;
    }

    val state: State

    fun cancel()
}
