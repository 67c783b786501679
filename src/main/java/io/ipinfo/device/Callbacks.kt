package io.ipinfo.device

import io.ipinfo.device.models.CellularNetwork
import io.ipinfo.device.models.ExtraMarker
import io.ipinfo.device.models.IPInfo
import io.ipinfo.device.models.WifiNetwork

/** Wi-Fi lookups over IPv4: the fetcher's result listener. */
interface ResponseCallback {
    fun onStart()
    fun onResult(ipInfo: IPInfo, networkInfo: WifiNetwork)
    fun onFailure(errorMessage: String)
}

/** Wi-Fi lookups over IPv6: the fetcher's event listener. */
interface InfoCallback {
    fun onStart()
    fun onComplete(ipInfo: IPInfo, networkInfo: WifiNetwork)
    fun onError(errorMessage: String)
}

/** Cellular lookups over IPv4: the fetcher's status listener. */
interface TrackingCallback {
    fun onStart()
    fun onError(errorMessage: String)
    fun onSuccess(ipInfo: IPInfo, networkInfo: CellularNetwork)
}

/** Cellular lookups over IPv6: the fetcher's config listener. */
interface IpInfoListener {
    fun onInfoLoaded(ipInfo: IPInfo, networkInfo: CellularNetwork)
    fun onCancel()
    fun onError(errorMessage: String)
}

/** VPN lookups over IPv4: the fetcher's unavailable listener; the flag tells whether the network is Wi-Fi. */
interface ProgressCallback {
    fun onStart()
    fun onResult(ipInfo: IPInfo, flag: Boolean, networkInfo: ExtraMarker)
    fun onError(errorMessage: String)
}

/** VPN lookups over IPv6: the fetcher's lost listener; the flag tells whether the network is Wi-Fi. */
interface DeviceInfoListener {
    fun onResult(ipInfo: IPInfo, flag: Boolean, networkInfo: ExtraMarker)
    fun onCancel()
    fun onError(errorMessage: String)
}
