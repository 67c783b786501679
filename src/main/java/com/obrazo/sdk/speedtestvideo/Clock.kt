/*
 * now() reads milliseconds since boot through a private, volatile, replaceable source function.
 */
package com.obrazo.sdk.speedtestvideo

import android.os.SystemClock

@Volatile
private var source: () -> Long = { SystemClock.elapsedRealtime() }

internal fun now(): Long = source()
