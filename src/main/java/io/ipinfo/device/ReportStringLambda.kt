/*
 * Forwards the message to resultListener.onFailure; yields null without a listener.
 */
package io.ipinfo.device

class ReportStringLambda(
    private val fetcher: IpInfoFetcher,
    private val message: String,
) {
    suspend operator fun invoke(): Unit? = fetcher.resultListener?.onFailure(message)
}
