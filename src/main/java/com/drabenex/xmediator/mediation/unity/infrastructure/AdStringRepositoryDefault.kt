/*
 * Downloads an ad string over HTTP on the IO dispatcher and hands the result to the callback on
 * the main thread. Each load call cancels the previous job and starts a new coroutine. The live
 * connection is kept in a volatile field so that cancel, called from another thread, can
 * disconnect it.
 */
package com.drabenex.xmediator.mediation.unity.infrastructure

import com.drabenex.xmediator.mediation.unity.domain.AdStringRepository
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AdStringRepositoryDefault : AdStringRepository {

    @Volatile
    private var loadJob: Job? = null

    @Volatile
    private var connection: HttpURLConnection? = null

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun load(url: String, callback: (Result<String>) -> Unit) {
        // A newer request replaces the older job, so at most one download is in flight.
        loadJob?.cancel()
        loadJob = scope.launch {
            val result = runCatching {
                val conn = (URL(url)
                    .openConnection() as HttpURLConnection).also {
                    connection = it
                }
                // The connection is stored before this check, so a cancel arriving now can still
                // reach and disconnect it.
                if (!isActive) throw IOException("Cancelled before connect")
                conn.connectTimeout = 10_000
                conn.readTimeout = 10_000
                try {
                    val status = conn.responseCode
                    // Any status outside 200..299 becomes a failure: 404 gives the message
                    // ad_string_http_error_404, while 204 passes and reads the body.
                    if (status !in 200..299) throw Exception("ad_string_http_error_${conn.responseCode}")
                    conn.inputStream.bufferedReader().use { it.readText() }
                } finally {
                    connection = null
                    conn.disconnect()
                }
            }
            withContext(Dispatchers.Main) { callback(result) }
        }
    }

    override fun cancel() {
        loadJob?.cancel()
        loadJob = null
        connection?.disconnect()
        connection = null
        scope.cancel()
    }
}
