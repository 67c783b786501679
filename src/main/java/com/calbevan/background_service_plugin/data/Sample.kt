/*
 * One measurement record: cell data, optional location, connectivity and app version. Timestamp
 * defaults to creation time, schemaVersion to 18; speed test, environment, tag and
 * isPrivateMapping are optional.
 */
package com.calbevan.background_service_plugin.data

import com.calbevan.celldata.model.CellularData

data class Sample(
    val id: String,
    val locationInfo: Location?,
    val cellInfo: CellularData,
    val appVersion: String,
    val schemaVersion: Int = 18,
    val connectivityStatus: ConnectivityStatus,
    val timestamp: Long = System.currentTimeMillis(),
    val initTimeService: Long,
    val speedTest: Map<String, Any>? = null,
    val tag: String? = null,
    val environmentInfo: Map<String, Any>? = null,
    val isPrivateMapping: Boolean? = null
)
