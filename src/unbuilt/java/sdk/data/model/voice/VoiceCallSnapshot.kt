/*
 * Records one voice call as an immutable value, pairing start and end readings of time, mobile
 * radio, location, Wi-Fi and ISP network with the call's handovers, type and per-technology
 * shares.
 */
package sdk.data.model.voice

import sdk.data.model.ConnectivityInfo
import sdk.data.model.location.LocationSnapshot
import sdk.data.model.mobile.MobileSnapshot
import sdk.data.model.network.NetworkInfo
import sdk.data.model.time.TrueTime
import sdk.data.model.wifi.WiFiSnapshot

/**
 * Location, Wi-Fi and ISP readings are nullable and may be missing at either end, while times and
 * mobile snapshots are always required; each share is a signed Byte, so it holds values from -128
 * to 127.
 */
data class VoiceCallSnapshot(
    val trueTimeStart: TrueTime,
    val trueTimeEnd: TrueTime,
    val duration: Int,
    val mobileSnapshotStart : MobileSnapshot,
    val mobileSnapshotEnd : MobileSnapshot,
    val locationSnapshotStart: LocationSnapshot?,
    val locationSnapshotEnd: LocationSnapshot?,
    val wiFiSnapshotStart: WiFiSnapshot?,
    val wiFiSnapshotEnd: WiFiSnapshot?,
    val connectivityInfo: ConnectivityInfo,
    val handovers : List<VoiceCallHandover>,
    val callType: CallType,
    val share2g: Byte,
    val share3g: Byte,
    val share4g: Byte,
    val share5g: Byte,
    val shareWifi: Byte,
    val shareUnknown: Byte,
    val ispNetworkInfoStart: NetworkInfo?,
    val ispNetworkInfoEnd: NetworkInfo?
)
