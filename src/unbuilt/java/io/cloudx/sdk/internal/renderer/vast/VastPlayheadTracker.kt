package io.cloudx.sdk.internal.renderer.vast

import kotlin.time.Duration

/**
 * Turns the player's time updates into quartile events, each fired once and in order. The
 * tracked position only moves forward, so seeking back never re-fires anything.
 */
internal class VastPlayheadTracker(
    private val onQuartile: (VastTrackingEvent) -> Unit,
) {
    var position: Duration = Duration.ZERO
        private set

    /** Index of the next entry in [QUARTILES] not yet fired. */
    private var nextQuartileIndex = 0

    fun onTimeUpdate(position: Duration, duration: Duration) {
        if (position.isFinite()) {
            // A non-finite position leaves the stored one unchanged.
            this.position = maxOf(this.position, position)
        }
        if (duration.isFinite()) {
            // Uses this update's position, not the stored maximum. Example: 15 s of 60 s gives
            // 0.25 and fires FIRST_QUARTILE.
            val fraction = position / duration
            // One jump can pass several thresholds. Example: 0.8 fires all three quartiles, in
            // order, in a single update.
            while (nextQuartileIndex < QUARTILES.size && fraction >= QUARTILES[nextQuartileIndex].threshold) {
                onQuartile(QUARTILES[nextQuartileIndex].event)
                nextQuartileIndex++
            }
        }
    }

    data class Quartile(val threshold: Double, val event: VastTrackingEvent)

    private companion object {
        /** Quartile thresholds as fractions of the duration. */
        val QUARTILES = listOf(
            Quartile(0.25, VastTrackingEvent.FIRST_QUARTILE),
            Quartile(0.5, VastTrackingEvent.MIDPOINT),
            Quartile(0.75, VastTrackingEvent.THIRD_QUARTILE),
        )
    }
}
