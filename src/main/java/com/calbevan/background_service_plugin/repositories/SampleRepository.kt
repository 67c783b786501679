/*
 * Keeps the latest usable Sample per location key, latitude and longitude rounded to four
 * decimals, and a later sample replaces the earlier one.
 */
package com.calbevan.background_service_plugin.repositories

import com.calbevan.background_service_plugin.data.Location
import com.calbevan.background_service_plugin.data.Sample
import com.calbevan.celldata.model.CdmaCellDetail
import com.calbevan.celldata.model.CellDetail
import com.calbevan.celldata.model.GsmCellDetail
import com.calbevan.celldata.model.LteCellDetail
import com.calbevan.celldata.model.NrCellDetail
import com.calbevan.celldata.model.WcdmaCellDetail
import java.util.Locale
import kotlin.math.abs

object SampleRepository {

    private val lock = Any()

    private val cache = mutableMapOf<String, Sample>()

    fun add(sample: Sample) {
        if (!sample.isUsable()) return
        // isUsable already rejected a null locationInfo.
        val key = key(sample.locationInfo!!)
        synchronized(lock) {
            cache[key] = sample
        }
    }

    fun clear(){
        synchronized(lock) { cache.clear() }
    }

    /**
     * Example: 51.50749, -0.12776 gives 51.5075_-0.1278.
     */
    private fun key(location: Location): String =
        String.format(Locale.US, "%.4f_%.4f", location.latitude,location.longitude)

    fun CellDetail.signalDbm(): Int =
        when (this) {
            is CdmaCellDetail -> dbm
            is GsmCellDetail -> dbm
            is WcdmaCellDetail -> rscp
            is LteCellDetail -> rsrp
            is NrCellDetail -> ssRsrp
        }

    private fun Sample.isUsable(): Boolean {
        val location = locationInfo ?: return false
        val cellInfo = this.cellInfo
        // The newest registered cell, or the newest with connection status 1 or 2, is used; if
        // there is none, the sample is rejected.
        val activeCell = cellInfo.cellDetails
            .sortedByDescending { it.timestamp }
            .find { it.registered || it.cellConnectionStatus == 1 || it.cellConnectionStatus == 2 } ?: return false

        val signal = activeCell.signalDbm()
        val isSignalUsable = signal > -150 && signal < -45
        val timeGap = abs(cellInfo.sampleTimestamp - location.timestamp)
        // The signal must lie strictly between -150 and -45, the accuracy be at most 15, and the
        // timestamps be at most 3000 apart. Example: -100 passes and -40 fails.
        return isSignalUsable && location.accuracy <= 15.0 && timeGap <= 3000

    }
}
