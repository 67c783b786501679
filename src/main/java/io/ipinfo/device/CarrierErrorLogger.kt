/*
 * Reports a failed carrier response's error body to the config's error callback and to the Android
 * error log.
 */
package io.ipinfo.device

import android.util.Log
import io.ipinfo.device.utils.DeviceUtils
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

internal suspend fun IpInfoFetcher.logCarrierError(scope: CoroutineScope, response: Response<*>) {
    // A null error body reaches both the callback and the log as the text "null".
    config?.onError("${response.errorBody()}")
    Log.e(DeviceUtils.logTag(scope), "CARRIER RESPONSE: ${response.errorBody()}")
}
