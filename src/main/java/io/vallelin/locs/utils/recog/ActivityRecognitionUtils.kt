/*
 * Parses a comma-separated string of activity codes, keeping only those listed in
 * supportedTransitionActivities, in input order.
 */
@file:JvmName("ActivityRecognitionUtils")

package io.vallelin.locs.utils.recog

import com.google.android.gms.location.DetectedActivity

val supportedTransitionActivities = listOf(
    DetectedActivity.IN_VEHICLE,
    DetectedActivity.ON_BICYCLE,
    DetectedActivity.STILL,
    DetectedActivity.WALKING,
    DetectedActivity.RUNNING
)

/**
 * Pieces are not trimmed, so " 3" fails toIntOrNull and is dropped like any non-number; an empty
 * string gives an empty list.
 */
fun asActRecogTransitionActivities(activitiesStr: String): List<Int> {
  return activitiesStr.split(",")
      .mapNotNull { s -> s.toIntOrNull() }
      .filter { activity ->
        supportedTransitionActivities.contains(activity)
      }
}
