/*
 * Tracks whether a time budget in milliseconds has run out since a start time; callers may pass
 * now to test against a fixed clock.
 */
package io.vallelin.utils.time

class MaxTimeHelper(
    val startTime: Long = System.currentTimeMillis(),
    val durationMillis: Long
) {

    fun duration(now: Long = System.currentTimeMillis()) = now - startTime

    fun isOverMaxTime(now: Long = System.currentTimeMillis()): Boolean {
        // A startTime of 0 always counts as over. Otherwise exactly durationMillis elapsed is
        // still within: start 1000, duration 500, now 1500 is not over.
        return (startTime == 0L) || (duration(now) > durationMillis)
    }

    fun isNotOverMaxTime(now: Long = System.currentTimeMillis()) = !isOverMaxTime(now)
}
