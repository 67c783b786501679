/*
 * Builds a pausable countdown from one-shot timers. Pause cancels the running SimpleTimer and
 * subtracts the elapsed time from remainingMs; resume starts a fresh SimpleTimer for what is left.
 * Completion runs at most once, and Completed and Cancelled are final.
 */
package com.obrazo.sdk.speedtestvideo

import kotlin.math.max

internal class Timer(durationMs: Long, completion: () -> Unit) {
  enum class State {
    Active,
    Paused,
    Completed,
    Cancelled
  }

  private var completion: (() -> Unit)?
  private var simpleTimer: SimpleTimer
  var state: State = State.Active
    private set
  private var remainingMs: Long
  private var startedAtMs: Long

  init {
    this.completion = completion
    remainingMs = durationMs
    startedAtMs = now()
    simpleTimer = createSimpleTimer(remainingMs, ::onSimpleTimerFired)
  }

  fun cancel() {
    when (state) {
      State.Active -> {
        simpleTimer.cancel()
        completion = null
        state = State.Cancelled
      }
      State.Paused -> {
        // No SimpleTimer is pending while paused, so only the callback is dropped.
        completion = null
        state = State.Cancelled
      }
      else -> {}
    }
  }

  private fun onSimpleTimerFired() {
    when (state) {
      State.Active -> {
        completion?.invoke()
        completion = null
        state = State.Completed
      }
      else -> {}
    }
  }

  fun pause() {
    when (state) {
      State.Active -> {
        simpleTimer.cancel()
        // Clamped so a negative difference cannot add time; e.g. 5000 ms remaining, paused after
        // 1200 ms, leaves 3800.
        val elapsed = max(0L, now() - startedAtMs)
        remainingMs -= elapsed
        state = State.Paused
      }
      else -> {}
    }
  }

  fun resume() {
    when (state) {
      State.Paused -> {
        startedAtMs = now()
        state = State.Active
        simpleTimer = createSimpleTimer(remainingMs, ::onSimpleTimerFired)
      }
      else -> {}
    }
  }
}
