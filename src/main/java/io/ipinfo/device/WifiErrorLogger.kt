/*
 * Sends a failed WiFi response's error body to the event listener's error callback and to the
 * Android error log.
 */
package io.ipinfo.device

import android.util.Log
import io.ipinfo.device.utils.DeviceUtils
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

internal suspend fun IpInfoFetcher.logWifiError(scope: CoroutineScope, response: Response<*>) {
    // A null error body appears as the text "null" in both places.
    eventListener?.onError("${response.errorBody()}")
    Log.e(DeviceUtils.logTag(scope), "WIFI ERROR: ${response.errorBody()}")
}
