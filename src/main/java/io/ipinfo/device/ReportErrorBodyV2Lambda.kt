/*
 * Reports the response's error body, as a string, to resultListener.onFailure; null without a
 * listener.
 */
package io.ipinfo.device

import retrofit2.Response

class ReportErrorBodyV2Lambda(
    private val fetcher: IpInfoFetcher,
    private val response: Response<*>,
) {
    suspend operator fun invoke(): Unit? = fetcher.resultListener?.onFailure("${response.errorBody()}")
}
