/*
 * Passes a failed response's error body, as text, to the unavailable listener's error callback.
 */
package io.ipinfo.device

import retrofit2.Response

internal suspend fun IpInfoFetcher.reportCarrierError(response: Response<*>) {
    unavailableListener?.onError("${response.errorBody()}")
}
