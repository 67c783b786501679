/*
 * Batches text messages and posts them to a remote log endpoint through a Retrofit API. log puts
 * each message on a ResultQueue. A coroutine started in init wakes on a ticker, drains everything
 * queued since the last tick and sends it as one plain-text request.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.weldedor.android.xmediator.core.internal.ResultQueue
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit

internal class PapertrailLogger(
    private val host: String,
    private val token: String,
    okHttpClient: OkHttpClient
) {
    private val sender: ResultQueue

    private val api: PapertrailApi

    init {
        val scope = CoroutineScope(context = SupervisorJob() + Dispatchers.Default)
        sender = ResultQueue(
            scope = scope
        )

        api = Retrofit.Builder()
            .baseUrl(if (host.endsWith("/")) host else "$host/")
            .client(okHttpClient)
            .build()
            .create(PapertrailApi::class.java)

        // The empty handler discards any exception thrown inside the drain loop without reporting
        // it.
        val exceptionHandler = CoroutineExceptionHandler { _, _ -> }

        // Every 5 seconds, drain the queued messages and send them in one batch
        val tickerChannel = ticker(5000)

        scope.launch(exceptionHandler) {
            tickerChannel.consumeEach {
                // Empty drains are skipped, so quiet ticks send no request.
                sender.drain().takeIf { it.isNotEmpty() }?.also {
                    sendLogs(it)
                }
            }
        }
    }

    private suspend fun sendLogs(list: List<ResultQueue.QueueItem>) {
        // Items are joined by their string forms, one per line.
        val logs = list.joinToString(separator = "\n")

        val body = logs.toRequestBody("text/plain".toMediaType())

        // The host goes to postLogs without a trailing slash, which is the reverse of the base URL
        // form.
        val fixedHost = host.takeIf {
            it.endsWith("/")
        }?.removeSuffix("/") ?: host

        api.postLogs(fixedHost, token, body)
    }

    suspend fun log(message: String) {
        sender.queue.send(
            ResultQueue.TextItem(
                message,
            )
        )
    }

    companion object
}
