/*
 * Counts three-finger taps from the touch stream and schedules onTrigger on the main looper when
 * the follow-up press is held.
 */
package com.ixdatra

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent

/**
 * Detects a three-finger triple tap followed, within five seconds,
 * by a three-finger press held for two seconds.
 */
internal class TripleTapDetector(private val onTrigger: () -> Unit) {

  private val handler = Handler(Looper.getMainLooper())
  /**
   * Clearing lastTripleTap before calling onTrigger means one triple tap arms at most one trigger.
   */
  private val resetRunnable = Runnable {
    lastTripleTap = 0
    onTrigger()
  }
  private var downTime = 0L
  private var pointerCount = 0
  private var tapCount = 0
  private var lastTapTime = 0L
  private var lastTripleTap = 0L

  fun onTouchEvent(event: MotionEvent) {
    val now = event.eventTime

    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        downTime = now
        pointerCount = 1
      }

      MotionEvent.ACTION_POINTER_DOWN -> {
        pointerCount = maxOf(pointerCount, event.pointerCount)
        if (event.pointerCount == 3) {
          val lastAction = lastTripleTap
          // A third finger landing within 5000 ms of the triple tap schedules the trigger; lifting
          // any finger before 2000 ms pass cancels it.
          if (lastAction > 0L && now - lastAction <= 5_000L) {
            handler.postDelayed(resetRunnable, 2_000L)
          }
        } else {
          handler.removeCallbacks(resetRunnable)
        }
      }

      MotionEvent.ACTION_UP -> {
        handler.removeCallbacks(resetRunnable)

        // A tap counts only if three fingers were down and it lasted at most 400 ms; for example,
        // ups at 1000, 1600 and 2200 ms are each within 750 ms of the last, so the third sets
        // lastTripleTap.
        if (pointerCount == 3 && now - downTime <= 400L) {
          if (now - lastTapTime > 750L) tapCount = 0
          lastTapTime = now
          tapCount++

          if (tapCount >= 3) {
            lastTripleTap = now
            tapCount = 0
          }
        } else {
          tapCount = 0
        }
      }

      MotionEvent.ACTION_POINTER_UP -> {
        handler.removeCallbacks(resetRunnable)
      }

      MotionEvent.ACTION_CANCEL -> {
        handler.removeCallbacks(resetRunnable)
        tapCount = 0
      }

      else -> {}
    }
  }
}
