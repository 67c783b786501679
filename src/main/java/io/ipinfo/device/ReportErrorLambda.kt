/*
 * Forwards the message to statusListener.onError; yields null without a listener.
 */
package io.ipinfo.device

class ReportErrorLambda(
    private val fetcher: IpInfoFetcher,
    private val message: String,
) {
    suspend operator fun invoke(): Unit? = fetcher.statusListener?.onError(message)
}
