/*
 * Remembers the last signal value per network type and cell ID to flag repeated readings, and
 * converts a cell's since-boot timestamp into absolute milliseconds.
 */
package com.calbevan.celldata.util

import android.os.Build
import android.telephony.CellInfo
import java.util.concurrent.ConcurrentHashMap

object CellSignalCache {

    private val lastValues = ConcurrentHashMap<Pair<Int, Int>, Int>()
    private val pendingCells = ConcurrentHashMap<Any, Any>()

    // Returns Int.MAX_VALUE when the value for this key has not changed since the last call.
    fun recordValue(networkType: Int, cellId: Int, rsrp: Int): Int {
        val k = Pair(networkType, cellId)
        val prev = lastValues[k]

        // For example, (4, 17, -95) stores and returns -95, a repeated -95 yields Int.MAX_VALUE,
        // and a later -97 returns -97.
        return if (prev != null) {
            if (prev == rsrp) {
                return Int.MAX_VALUE
            }

            lastValues[k] = rsrp
            rsrp
        } else {
            lastValues[k] = rsrp
            rsrp
        }
    }

    fun getCellTimeMillis(cellInfo: CellInfo): Long {
        val bootOffsetMs = SdkSettings.bootTimeMillis()
        // Before Android R only the nanosecond timeStamp exists, so it is divided down to
        // milliseconds.
        val elapsedTimeMs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            cellInfo.timestampMillis
        else
            cellInfo.timeStamp / 1_000_000
        return bootOffsetMs + elapsedTimeMs
    }

}
