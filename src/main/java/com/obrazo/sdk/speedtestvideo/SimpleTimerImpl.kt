/*
 * Runs a one-shot delay on the main looper. Construction posts the task at once, and whichever of
 * firing or cancel comes first leaves Active, so the completion runs at most once.
 */
package com.obrazo.sdk.speedtestvideo

import android.os.Handler
import android.os.Looper

internal class SimpleTimerImpl(
  durationMs: Long,
  completion: () -> Unit
) : SimpleTimer {
  override var state: SimpleTimer.State = SimpleTimer.State.Active
    private set
  private var completion: (() -> Unit)? = completion
  private val handler = Handler(Looper.getMainLooper())
  private val pendingTask: Runnable

  init {
    pendingTask = Runnable { _simpleTimerInternal_fire() }
    handler.postDelayed(pendingTask, durationMs)
  }

  override fun cancel() {
    when (state) {
      SimpleTimer.State.Active -> {
        handler.removeCallbacks(pendingTask)
        completion = null
        state = SimpleTimer.State.Cancelled
      }
      else -> {}
    }
  }

  private fun _simpleTimerInternal_fire() {
    when (this.state) {
      SimpleTimer.State.Active -> {
        // State is set before invoking, so a cancel made from inside the completion sees Completed
        // and does nothing.
        state = SimpleTimer.State.Completed
        completion?.invoke()
        completion = null
      }
      else -> {}
    }
  }
}
