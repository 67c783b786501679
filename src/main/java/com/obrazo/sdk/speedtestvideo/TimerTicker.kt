package com.obrazo.sdk.speedtestvideo

/**
 * Simple timer ticker can schedule ticks and will trigger the marker on each tick (in "tickIntervalMs" intervals)
 */
internal interface TimerTicker {

  /**
   * @param tickIntervalMs how long to wait between ticks
   * @param tickMarker which marker to fire on tick
   */
  fun schedule(tickIntervalMs: Long, tickMarker: (() -> Unit))

  /**
   * Cancel/Invalidate the current tick (if any has been scheduled via [start])
   */
  fun cancel()

  /**
   * Schedule the start for ticks as soon as a ticker has been initialized via [schedule]
   */
  fun start()

  class Impl : TimerTicker {
    private val tickTask = Runnable { this.tick() }
    private val handler: IHandler
    private var onTick: (() -> Unit)? = null
    private var tickIntervalMs = 0L
    private var setup = false
    private var running = false

    constructor(handler: IHandler) {
      this.handler = handler
    }

    // Only the first call takes effect. Later calls are ignored, even after cancel().
    override fun schedule(tickIntervalMs: Long, tickMarker: () -> Unit) {
      if (setup) {
        return
      }
      this.onTick = tickMarker
      this.tickIntervalMs = tickIntervalMs
      setup = true
    }

    // Each tick reposts itself, so ticks repeat every tickIntervalMs until cancel().
    private fun tick() {
      if (running) {
        onTick?.invoke()
        handler.post(tickTask, tickIntervalMs)
        return
      }
      // A tick that still runs after running became false drops the marker.
      onTick = null
    }

    override fun cancel() {
      if (running) {
        // onTick is cleared but setup stays set, so a later start() ticks without calling any
        // marker.
        handler.remove(tickTask)
        onTick = null
        running = false
      }
    }

    override fun start() {
      if (running || !setup) {
        return
      }
      running = true
      // The first tick comes one full interval after start().
      handler.post(tickTask, tickIntervalMs)
    }
  }
}
