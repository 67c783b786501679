package io.ipinfo.device.models

import android.location.Location

/** Vertical accuracy in metres, or null without a location or without that value. */
fun Location?.getVerticalAccuracy(): Float? =
    this?.takeIf { it.hasVerticalAccuracy() }?.verticalAccuracyMeters

/** Speed accuracy in metres per second, or null without a location or without that value. */
fun Location?.getSpeedAccuracy(): Float? =
    this?.takeIf { it.hasSpeedAccuracy() }?.speedAccuracyMetersPerSecond
