package com.calbevan.celldata.util

import android.os.SystemClock

object SdkSettings {

    /** Wall-clock time of the last boot, in ms: what elapsed-realtime stamps are added to. */
    fun bootTimeMillis(): Long = System.currentTimeMillis() - SystemClock.elapsedRealtime()
}
