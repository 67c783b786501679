package com.obrazo.sdk.speedtestvideo

private val defaultFactory: (Long, () -> Unit) -> SimpleTimer = { durationMs, completion ->
  SimpleTimerImpl(durationMs, completion)
}

/**
 * Replaceable factory used by [createSimpleTimer] (defaults to one returning [SimpleTimerImpl]).
 */
@Volatile
internal var simpleTimerFactory = defaultFactory

/**
 * Every Timer gets its SimpleTimer from here, so replacing simpleTimerFactory affects all timers
 * created afterwards.
 */
internal fun createSimpleTimer(durationMs: Long, completion: () -> Unit): SimpleTimer =
  simpleTimerFactory(durationMs, completion)
