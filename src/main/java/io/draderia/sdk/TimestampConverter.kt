package io.draderia.sdk

import android.os.SystemClock
import java.util.Date

/** Cell timestamps count from boot; this turns one into the wall-clock time it stands for. */
internal object TimestampConverter {
    fun toDate(elapsedRealtimeMillis: Long): Date =
        Date(System.currentTimeMillis() - (SystemClock.elapsedRealtime() - elapsedRealtimeMillis))
}
