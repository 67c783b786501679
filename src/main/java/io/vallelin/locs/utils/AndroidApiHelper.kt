@file:JvmName("AndroidApiHelper")

package io.vallelin.locs.utils

import android.os.Build
import android.os.Build.VERSION.RELEASE
import android.os.Build.VERSION.SDK_INT

/*
 * Checks of the device's API level, read from [Build.VERSION].
 */

val isCurrentApiLevel18AndAbove: Boolean get() = SDK_INT >= 18

/**
 * Same check as isCurrentApiLevel18AndAbove, as a function.
 */
fun isApiLevel18AndAbove(): Boolean = SDK_INT >= 18
fun isApiLevel21AndAbove(): Boolean = SDK_INT >= 21

/** This is basically making sure we are running on Android API28 or similar devices. */
fun isApiLevel28() = RELEASE.contains("Q") || SDK_INT == 28

/**
 * API level 26 is Oreo; these two are exact complements.
 */
fun isBelowOreo(): Boolean = SDK_INT < 26
fun isOreoAndAbove(): Boolean = SDK_INT >= 26
