/*
 * Passes a failed response's error body, as text, to the lost listener's error callback.
 */
package io.ipinfo.device

import retrofit2.Response

internal suspend fun IpInfoFetcher.reportResponseError(response: Response<*>) {
    lostListener?.onError("${response.errorBody()}")
}
