/*
 * Reports the response's error body, as a string, to statusListener.onError; null without a
 * listener.
 */
package io.ipinfo.device

import retrofit2.Response

class ReportErrorBodyLambda(
    private val fetcher: IpInfoFetcher,
    private val response: Response<*>,
) {
    suspend operator fun invoke(): Unit? = fetcher.statusListener?.onError("${response.errorBody()}")
}
