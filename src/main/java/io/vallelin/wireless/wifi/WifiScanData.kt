/*
 * Wraps one Wi-Fi scan result for Gson with its RSSI, connection state and timestamp. The RSSI
 * defaults to the result's level, or to -90 when there is no result.
 */
package io.vallelin.wireless.wifi

import android.net.wifi.ScanResult
import com.google.gson.annotations.SerializedName
import io.vallelin.wireless.models.AbstractScanData
import io.vallelin.wireless.status.WirelessState

class WifiScanData constructor(
        @SerializedName("scan_result") val scanResult: ScanResult?,
        @SerializedName("rssi") override val rssi: Int = scanResult?.level ?: -90,
        @SerializedName("state") override val state: WirelessState? = null,
        @SerializedName("time") override var time: Long = 0) : AbstractScanData(rssi, state, time)
