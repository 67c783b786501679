/*
 * Forwards the message to eventListener.onError; yields null without a listener.
 */
package io.ipinfo.device

class ReportMessageLambda(
    private val fetcher: IpInfoFetcher,
    private val message: String,
) {
    suspend operator fun invoke(): Unit? = fetcher.eventListener?.onError(message)
}
